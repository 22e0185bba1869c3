/*
 * Mutable holder for three int fields, which can be set together through a constructor or one by
 * one, and which start at zero by default.
 */
package app.handlers;

public final class IntTriple {
    public int first;
    public int second;
    public int third;

    public IntTriple() {
        first = second = third = 0;
    }

    public IntTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public IntTriple(int value) {}
}
