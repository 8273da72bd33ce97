package com.ixlavik.android.dark.item;

/**
 * 
 * 产品类
 * 
 */

public class Product
{

    public String id;

    public String identifier;

    public String name;

    public String description;

    public int type;

    public String icon;

    public float price;

    /**
     * These are the values of Product.type. findItemByProductType in ItemsSyncer compares against
     * them.
     */
    public static final int TYPE_LEISURE_ACTIVATION = 0; // 内购激活类型

    public static final int TYPE_LEISURE_CONSUMABLE = 1; // 内购消耗类型

    public static final int TYPE_LEISURE_SUBSCRIBE = 2; // 内购订阅类型

    public static final int TYPE_ONLINE_CHARGE = 3; // 联网充值计费类型

    // 联网充值计费商品ID
    public static final String ONLINE_PRODUCT_NAME = "com.talvetro.online.charge.product.1409536810446";

}
