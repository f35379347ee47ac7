/*
 * Protection state of a file; the list parsers map anything but "protect" to normal.
 */
package com.quarivik.tasks;

enum TaskFileStatus {
    protect,
    normal
}
