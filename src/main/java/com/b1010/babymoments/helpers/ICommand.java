/*
 * Callback contract with one method that acts on an untyped item.
 */
package com.b1010.babymoments.helpers;

public interface ICommand {
    void execute(Object item);
}
