/*
 * A Parse object registered under the class name Feedback, declaring no fields of its own.
 */
package com.ellevan.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Feedback")
public class Feedback extends ParseObject {

}
