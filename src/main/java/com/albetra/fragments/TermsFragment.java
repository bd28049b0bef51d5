/*
 * Declares an empty BaseFragment subclass with no behaviour of its own.
 */
package com.albetra.fragments;

public class TermsFragment extends BaseFragment {
}
