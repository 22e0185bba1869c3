package app.sorting;

/**
 * Sort direction.
 */
public enum SortOrder {
    /**
     * ASC and DESC are the only two directions.
     */
    ASC, DESC
}
