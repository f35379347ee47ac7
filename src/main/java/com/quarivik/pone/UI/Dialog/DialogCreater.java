/*
 * Declares an empty class with no fields or methods.
 */
package com.quarivik.pone.UI.Dialog;

public class DialogCreater {

}
