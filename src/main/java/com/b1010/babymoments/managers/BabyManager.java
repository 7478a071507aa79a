/*
 * Empty class; it holds no state and defines no behaviour.
 */
package com.b1010.babymoments.managers;

public class BabyManager {

}
