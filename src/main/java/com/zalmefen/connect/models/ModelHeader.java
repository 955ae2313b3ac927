package com.zalmefen.connect.models;

/**
 * Marks the header row of a mixed list; adapters recognise it by its type alone.
 */
public class ModelHeader {
}
