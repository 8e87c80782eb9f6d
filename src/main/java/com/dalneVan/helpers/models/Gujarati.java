package com.dalneVan.helpers.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Names of the cloud function that takes a word the dictionary lacks, and of its parameter.
 */
@ParseClassName("Gujarati")
public class Gujarati extends ParseObject
{
    public static String newWord = "newWord";
    public static String customFunction = "requestNewWord";
}
