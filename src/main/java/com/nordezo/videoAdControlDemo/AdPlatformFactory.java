/*
 * Keeps one shared registry of ad platform adapters keyed by third-party name and builds each
 * adapter on demand. createAdPlatform returns the cached adapter when one exists. Otherwise it
 * matches the name to a branch, probes with Class.forName for a class from that SDK, and builds
 * and caches the adapter only when the probe succeeds. getPlatform and getCacheReady only read the
 * same map, so they see only adapters that createAdPlatform has already cached. onDestory drops
 * the shared instance, and the next getInstance starts with an empty map.
 */
package com.nordezo.videoAdControlDemo;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.platform.AdView;
import com.nordezo.platform.Aliyun;
import com.nordezo.platform.BasePlatform;
import com.nordezo.platform.CentrixLinkSDK;
import com.nordezo.platform.Changxian;
import com.nordezo.platform.DianView;
import com.nordezo.platform.Domob;
import com.nordezo.platform.HouseAdVideo;
import com.nordezo.platform.Innotech;
import com.nordezo.platform.Lenovo;
import com.nordezo.platform.Oneway;
import com.nordezo.platform.PingCoo;
import com.nordezo.platform.Uniplay;
import com.nordezo.platform.Unity;
import com.nordezo.platform.Vungle;
import com.nordezo.platform.Yezi;
import com.nordezo.platform.YouDao;
import com.nordezo.platform.Yumi;
import com.hy.changxianandroidsdk.ChangXianSdk;

import java.util.HashMap;

public class AdPlatformFactory {

    private static final String TAG = "VideoAd_AdPlatformFactory";
    /**
     * Created lazily by getInstance and set back to null by onDestory.
     */
    private static AdPlatformFactory sInstance = null;
    /**
     * Keyed by the exact name passed to createAdPlatform. Only successfully built adapters are
     * stored, so a name is either absent or mapped to a non-null adapter, which lets the lookups
     * call get right after containsKey.
     */
    private HashMap<String, BasePlatform> mPlatforms;

    private AdPlatformFactory() {
        mPlatforms = new HashMap<>();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building a factory and replacing the other's map.
     */
    public static AdPlatformFactory getInstance() {
        if (sInstance == null) {
            synchronized (VideoAdControlSdk.class) {
                if (sInstance == null) {
                    sInstance = new AdPlatformFactory();
                }
            }
        }
        return sInstance;
    }

    /**
     * Ready means cached and reporting STATUS_CODE_READY. A name never passed to createAdPlatform,
     * or whose SDK probe failed, gives false, because containsKey is checked before get is
     * dereferenced.
     */
    protected boolean getCacheReady(String thirdPartyName) {
        boolean cacheReady = false;

        if (mPlatforms.isEmpty()) {
            cacheReady = false;
        } else {
            cacheReady = mPlatforms.containsKey(thirdPartyName) && (mPlatforms.get(thirdPartyName).getStatusCode() == Config.STATUS_CODE_READY);
        }

        return cacheReady;
    }

    public BasePlatform getPlatform(String platformName) {
        // Returns null for null or empty names and for names with no cached adapter. It never
        // builds one, so callers that need an adapter call createAdPlatform first, as
        // BlockConfigManager.getThirdPartyList does.
        return (TextUtils.isEmpty(platformName) || !mPlatforms.containsKey(platformName)) ? null : mPlatforms.get(platformName);
    }

    /**
     * Looks in the cache first, so repeated calls for one name return the same adapter instance. A
     * null or empty name yields null without touching the map. For a new name, the matching branch
     * builds its adapter only after loading that SDK's class.
     */
    @SuppressLint("LongLogTag")
    protected BasePlatform createAdPlatform(String thirdPartyName) {
        BasePlatform platform = null;
        if (TextUtils.isEmpty(thirdPartyName)) {
            platform = null;
        } else {
            if (mPlatforms.containsKey(thirdPartyName)) {
                platform = mPlatforms.get(thirdPartyName);
            } else {
                if ("Pingcoo".equals(thirdPartyName)) {
                    //平酷
                    try {
                        // Class.forName returns the loaded class or throws ClassNotFoundException.
                        // When the SDK is not packaged, the catch prints the exception and
                        // platform stays null.
                        Class<?> clazz = Class.forName("com.pc.android.video.api.PingcooVideo");
                        if (clazz != null) {
                            platform = new PingCoo();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("Dianview".equals(thirdPartyName)) {
                    try {
                        // Same probe pattern as the branch above: a missing class leaves platform
                        // null and nothing is cached.
                        Class<?> clazz = Class.forName("com.dianjoy.video.DianViewVideo");

                        if (clazz != null) {
                            platform = new DianView();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("Valretix".equals(thirdPartyName)) {
                    //自家
                    try {
                        Class<?> houseAdVideoClazz = Class.forName("com.talvetro.ad.video.housead.HouseAdVideoSDK");

                        if (houseAdVideoClazz != null) {
                            platform = new HouseAdVideo();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("Yumi".equals(thirdPartyName)) {
                    try {
                        Class<?> yumiClazz = Class.forName("com.yumi.android.sdk.ads.publish.YumiMedia");

                        if (yumiClazz != null) {
                            platform = new Yumi();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("Yezi".equals(thirdPartyName)) {
                    try {
                        Class<?> yeziClazz = Class.forName("com.veltatra.client.ads.ADSDK");

                        if (yeziClazz != null) {
                            platform = new Yezi();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("Vungle".equals(thirdPartyName)) {
                    try {
                        Class<?> vungleClazz = Class.forName("com.vungle.publisher.VunglePub");

                        if (vungleClazz != null) {
                            platform = new Vungle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("Domob".equals(thirdPartyName)) {
                    try {
                        Class<?> domobClazz = Class.forName("com.pad.android_independent_video_sdk.IndependentVideoManager");

                        if (domobClazz != null) {
                            platform = new Domob();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (("CentrixLink").equals(thirdPartyName)) {
                    try {
                        Class<?> clazz = Class.forName("com.centrixlink.SDK.Centrixlink");

                        if (clazz != null) {
                            platform = new CentrixLinkSDK();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (("Changxian").endsWith(thirdPartyName)) {
                    // Changxian is created only when the SDK's class loads, the SDK reports support
                    // and the platform allows showing. Otherwise null is returned and nothing is
                    // cached, so the checks run again on the next call.
                    try {
                        Class<?> clazz = Class.forName("com.hy.changxianandroidsdk.ChangXianSdk");

                        if (clazz != null && ChangXianSdk.isSupport() && Changxian.isCanShow()) {
                            platform = new Changxian();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ((Config.UNIPLAY).endsWith(thirdPartyName)) {
                    try {
                        Class<?> clazz = Class.forName("com.uniplay.adsdk.VideoAd");
                        if (clazz != null) {
                            platform = new Uniplay();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ((Config.UNITY).endsWith(thirdPartyName)) {
                    try {
                        Class<?> clazz = Class.forName("com.unity3d.ads.UnityAds");
                        if (clazz != null) {
                            platform = new Unity();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("Oneway".equals(thirdPartyName)) {
                    try {
                        Class<?> onewayClazz = Class.forName("mobi.oneway.sdk.OnewaySdk");
                        if (onewayClazz != null) {
                            platform = new Oneway();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if ("Adview".equals(thirdPartyName)) {
                    try {
                        Class<?> adviewClazz = Class.forName("com.kuaiyou.video.AdViewVideoManager");
                        if (adviewClazz != null) {
                            platform = new AdView();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if ("YouDao".equals(thirdPartyName)) {
                    try {
                        Class<?> youdaoClazz = Class.forName("com.youdao.sdk.video.YouDaoVideo");
                        if (youdaoClazz != null) {
                            platform = new YouDao();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if ("LenovoAd".equals(thirdPartyName)) {
                    try {
                        Class<?> lenovoClazz = Class.forName("com.lestore.ad.sdk.VideoAdvert");
                        if (lenovoClazz != null) {
                            platform = new Lenovo();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (Config.INNOTECH.equals(thirdPartyName)) {
                    try {
                        Class<?> innotech = Class.forName("org.lorrilio.ads.LorrilioRewardedVideoAd");
                        if (innotech != null) {
                            platform = new Innotech();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (Config.ALIYUN.equals(thirdPartyName)) {
                    try {
                        Class<?> aliyun = Class.forName("cn.sirius.nga.properties.NGAVideoProperties");
                        if (aliyun != null) {
                            platform = new Aliyun();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // A name with no branch logs an error and returns at once, skipping the debug
                    // log and the caching step below.
                    Log.e(TAG, "The platform " + thirdPartyName + " is not integrated");
                    return null;
                }

                // Reached for every matched name, whether or not the adapter was built.
                Log.d(TAG, "Third name-->" + thirdPartyName);
                // A failed probe leaves the name out of the map. The next call for that name
                // probes again, and until then getPlatform returns null and getCacheReady returns
                // false for it.
                if (platform != null) {
                    mPlatforms.put(thirdPartyName, platform);
                }
            }

        }
        return platform;
    }

    /**
     * Only the static reference is cleared. A caller still holding the old factory keeps its map,
     * while the next getInstance builds a new factory whose adapters must be created again.
     */
    public void onDestory() {
        if (sInstance != null) {
            sInstance = null;
        }
    }
}
