package com.ixlavik.android.dark.item;

class Base64
{

    byte[] decode(String s)
    {
        return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
    }

}
