/*
 * Declares a class with no fields or methods.
 */
package com.valberen.gde.gui.input.gestures;

public class GestureController {

}
