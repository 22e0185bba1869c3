/*
 * Contract for an object that hands out a Component through getProvider.
 */
package app.sorting;

import app.components.Component;

public interface Provider {
    Component getProvider();
}
