package com.garletra.reverselookup.model;

/**
 * The row type of every list shown through CallLogAdapter.
 */
public interface ListRow {
}
