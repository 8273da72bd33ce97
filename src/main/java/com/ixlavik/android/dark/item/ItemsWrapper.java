/*
 * Carries the decrypted catalogue's items in result, the field named like its JSON key.
 */
package com.ixlavik.android.dark.item;

import java.util.ArrayList;

/**
 * The decrypted catalogue: {"result":[item, ...]}.
 */
class ItemsWrapper
{

    ArrayList<Item> result;

}
