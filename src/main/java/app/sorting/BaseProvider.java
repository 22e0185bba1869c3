/*
 * Abstract base that takes on both Component and Provider, leaving getProvider to subclasses.
 */
package app.sorting;

import app.components.Component;

public abstract class BaseProvider implements Component, Provider {
}
