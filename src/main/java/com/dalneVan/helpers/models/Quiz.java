/*
 * One question as QuizFragment builds it: the word, four options by position and a 1-based answer.
 * getOption1 to getOption4 read positions 0 to 3, so an answer of 3 matches getOption3.
 */
package com.dalneVan.helpers.models;

import java.io.Serializable;

/**
 * One quiz question: a word, four meanings and the number (1 to 4) of the right one.
 */
public class Quiz implements Serializable
{
    private final String question;
    private final String[] options;
    private final int answer;

    public Quiz(String question, String[] options, int answer)
    {
        this.question = question;
        // The array is kept as given and must have at least four elements for the getters to work.
        this.options = options;
        this.answer = answer;
    }

    public String getQuestion()
    {
        return question;
    }

    public String getOption1()
    {
        return options[0];
    }

    public String getOption2()
    {
        return options[1];
    }

    public String getOption3()
    {
        return options[2];
    }

    public String getOption4()
    {
        return options[3];
    }

    public int getAnswer()
    {
        return answer;
    }
}
