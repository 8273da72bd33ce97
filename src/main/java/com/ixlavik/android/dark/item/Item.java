package com.ixlavik.android.dark.item;

import java.util.HashMap;

/**
 * 
 * 商品
 */

public class Item
{

    @Override
	public int hashCode()
	{
		int productHash = (null == product ? 0 : product.hashCode());
		return 31 + productHash;
	}

	@Override
	public boolean equals(Object o)
	{
		// Equality depends only on product.identifier. A null product or identifier on either side
		// throws NullPointerException.
		if (null == o || !(o instanceof Item))
		{
			return false;
		}
		Item other = (Item) o;
		if (other.product.identifier.equals(product.identifier))
		{
			return true;
		}
		return false;
	}

	public Product product;

	public boolean isOwned;

    public HashMap<String, HashMap<String, Object>> payConfig;// 支付方式数组

    public boolean allowPayList;// 是否弹出支付列表 false默认不弹

}
