/*
 * Package-private set of three file operations: readlock, readunlock and protect.
 */
package com.quarivik.tasks;

enum TaskFileOperate {
    readlock,
    readunlock,
    protect
}
