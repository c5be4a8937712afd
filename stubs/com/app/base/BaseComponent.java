/*
 * Stand-in for the outside com.app.base library, which is not served to this build.
 * It only lets the project's components be constructed; it is not that library.
 */
package com.app.base;

/**
 * The base of a component: a plain stand-in with its no-argument constructor.
 */
public class BaseComponent {
}
