package com.telsator.reader.issue;

/** The scale factors of an issue's pages: for landscape (horizontal) and portrait (vertical) pages. */
final class ScaleMatrix {
    float horizontalX = 1.0f;
    float horizontalY = 1.0f;
    float verticalX = 1.0f;
    float verticalY = 1.0f;
}
