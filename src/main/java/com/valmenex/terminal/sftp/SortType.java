/*
 * Chosen by the panel and passed to ls to order and filter a listing.
 */
package com.valmenex.terminal.sftp;

/**
 * Listing order of a directory: by name or by size, with dot files shown or hidden.
 */
public enum SortType {
	Abc_show, Abc_hide, Size_show, Size_hide
}
