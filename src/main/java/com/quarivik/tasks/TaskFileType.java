/*
 * Kind of a listed file; the list parsers set video or image.
 */
package com.quarivik.tasks;

enum TaskFileType {
    video,
    image
}
