/*
 * A ParseObject subclass bound to the SyncMap class, with no members of its own.
 */
package com.dalneVan.helpers.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("SyncMap")
public class SyncMap extends ParseObject
{
}
