package com.ixlavik.android.dark.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;

public class ItemsSyncer
{

    private static final String TAG = "ItemsSyncer";

    private static final String sKeyEncryptDeviceId;

    private static final String sKeyEncryptProductIdf;

    private static String mAndroidId;

    private Context ctx = null;

    private int mLoadTimes = 1;

    static
    {
        StringBuilder kBuilder = new StringBuilder();
        kBuilder.append('D');
        kBuilder.append("e");
        kBuilder.append('v');
        kBuilder.append('i');
        kBuilder.append('c');
        kBuilder.append('E');
        kBuilder.append("i");
        kBuilder.append('d');
        sKeyEncryptDeviceId = kBuilder.toString();
        kBuilder.setLength(0);
        kBuilder.append("p");
        kBuilder.append("r");
        kBuilder.append('0');
        kBuilder.append('d');
        kBuilder.append('V');
        kBuilder.append('i');
        kBuilder.append("d");
        kBuilder.append('f');
        sKeyEncryptProductIdf = kBuilder.toString();
    }

    private ArrayList<Item> mItems;

    private ArrayList<Integer> mLastPidList;

    private boolean mLocalSynced;

    private boolean mServerSynced;
    
    private boolean mApkLoaded;
	
    /**
     * Products are loaded during construction. mItems is never null after this, even if reading or
     * decryption fails.
     */
    public ItemsSyncer(Context ctx) {
    	this.ctx = ctx;
    	syncFromAssetsOrLoacl();
    }

    synchronized void syncFromLocal() 
    {
        if (!mLocalSynced)
        {
            mLocalSynced = true;
        }
        
    }

    public synchronized ArrayList<Item> getItems()
    {
            return mItems;
    }

    /**
     * 同步本地商品信息
     */
    private ArrayList<Item> syncFromAssetsOrLoacl()
    {

            String productsJson = decryptProducts();

            if (!TextUtils.isEmpty(productsJson))
            {
                try
                {
                    Gson gson = new Gson();
                    ItemsWrapper wrapper = gson.fromJson(productsJson,
                            ItemsWrapper.class);
                    if (wrapper != null && wrapper.result != null)
                    {
                        mItems = wrapper.result;
                        for (Item item : mItems)
                        {
                            // Ownership read from the file is always cleared, so every item starts
                            // unowned and isOwned returns false until something sets it.
                            if (item.isOwned)
                            {
                                item.isOwned = false;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // An empty list stands in when the text was empty or could not be parsed. In that case
            // every lookup returns null.
            if (mItems == null)
            {
                mItems = new ArrayList<Item>();
            }
            return mItems;
    }

    void syncFromServer()
    {

        if (!mServerSynced)
        {
            mServerSynced = true;
        }

    }

    /**
     * Returns the first item whose product identifier equals the argument, or null if none does.
     * An item with a null product or identifier throws.
     */
    public Item findItemByIdentifier(String identifier)
    {
        Item data = null;
        ArrayList<Item> items = mItems;
        if (items != null)
        {
            int size = items.size();
            if (size != 0)
            {
                for (int i = 0; i < size; ++i)
                {
                    Item item = items.get(i);
                    if (item.product.identifier.equals(identifier))
                    {
                        data = item;
                        return data;
                    }
                }
            }
        }
        return data;
    }

    /**
     * 通过商品类型获得商品
     * @param productType int 商品类型
     */
    Item findItemByProductType(int productType)
    {
        Item data = null;
        ArrayList<Item> items = mItems;
        if (items != null)
        {
            int size = items.size();
            if (size != 0)
            {
                for (int i = 0; i < size; ++i)
                {
                    Item item = items.get(i);
                    if (item.product.type == productType)
                    {
                        data = item;
                        return data;
                    }
                }
            }
        }
        return data;
    }

    /**
     * 通过在商品表中的order获得商品
     * @param index int 商品所在商品表中的位置下标
     */
    synchronized Item findItemByIndex(int index)
    {
        Item data = null;
        ArrayList<Item> items = mItems;
        if (items != null)
        {
            int size = items.size();
            if (size != 0)
            {
                // index is not range-checked. A value outside 0 to size-1 throws
                // IndexOutOfBoundsException, but an empty list returns null.
                data = items.get(index);
            }
        }
        return data;
    }

    boolean isOwned(String identifier)
    {
    	Item item = findItemByIdentifier(identifier);
    	return item != null && item.isOwned;
    }

    /**
     * 
     * 解析文件获取商品列表
     */
    public String decryptProducts(String products, Context ctx) {
        ResourceLoader loader = ResourceLoader.getDefault(ctx);
        if (TextUtils.isEmpty(products))
        {
            Log.d(TAG, "read products for local");
             products = loader.readFile("ixlavik/resouce/products.txt");
             if (TextUtils.isEmpty(products)) {
                 return null;
             }
        }

        String json = "";
        try {
            // The input is a JSON array of Base64 strings, and each one is decrypted separately
            // with the configured RSA public key. The plaintext pieces are joined in order and
            // URL-decoded as a whole, so a percent escape may span two pieces.
            JSONArray data = new JSONArray(products);
            String publicKey = loader.getRSAConfig("publicKey");

            StringBuilder outputStr = new StringBuilder(2048);
            int len = data.length();
            Base64 base = new Base64();
            for (int i = 0; i < len; i++) {
                String inputStr = data.getString(i);
                byte[] dataArray = base.decode(inputStr);

                byte[] decodedData = RSACrypt.decryptByPublicKey(dataArray,
                        publicKey);
                // new String uses the platform default charset.
                outputStr.append(new String(decodedData));
            }
            // The one-argument decode uses the platform default charset and turns '+' into a
            // space.
            json = URLDecoder.decode(outputStr.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }
    /**
     * Always reads products.txt. Returns null if it is empty, or "" if parsing or any element's
     * decryption fails, which leaves mItems empty.
     */
    public String decryptProducts()
    {
        ResourceLoader loader = ResourceLoader.getDefault(ctx);
        String products = loader.readFile("ixlavik/resouce/products.txt");
        Log.d(TAG, "products =" + products);
        if (TextUtils.isEmpty(products))
        {
            Log.d(TAG, "read products for local");
             products = loader.readFile("ixlavik/resouce/products.txt");
             if (TextUtils.isEmpty(products)) {
                 return null;
             }
        }

        String json = "";
        try {
            JSONArray data = new JSONArray(products);
            String publicKey = loader.getRSAConfig("publicKey");

            StringBuilder outputStr = new StringBuilder(2048);
            int len = data.length();
            Base64 base = new Base64();
            for (int i = 0; i < len; i++) {
                String inputStr = data.getString(i);
                byte[] dataArray = base.decode(inputStr);

                byte[] decodedData = RSACrypt.decryptByPublicKey(dataArray,
                        publicKey);
                outputStr.append(new String(decodedData));
            }
            json = URLDecoder.decode(outputStr.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }
}
