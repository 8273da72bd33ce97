/*
 * Plain JUnit tests, without Robolectric, of BlockConfigManager's weighted platform choice, its
 * rate draw and its per-block allow check. platform and block build bare beans holding only a name
 * or id and a rate. The shared singleton's block configs are set for one test and reset to null in
 * finally, so other tests do not see them.
 */
package com.nordezo.videoAdControlDemo;

import com.nordezo.bean.BlockConfig;
import com.nordezo.bean.ThirdPartyVideoPlatformInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;

public class BlockConfigManagerTest {

    private static ThirdPartyVideoPlatformInfo platform(String name, float rate) {
        ThirdPartyVideoPlatformInfo info = new ThirdPartyVideoPlatformInfo();
        info.thirdPartyName = name;
        info.rate = rate;
        return info;
    }

    private static BlockConfig block(String id, double rate) {
        BlockConfig block = new BlockConfig();
        block.blockId = id;
        block.rate = rate;
        return block;
    }

    @Test
    public void weightedChoiceSkipsZeroWeightsAndNeedsSomeWeight() {
        ThirdPartyVideoPlatformInfo only = platform("Unity", 0);
        // A lone platform is returned even at weight 0, an empty list gives null, and a list
        // weighted only 0 and 0.005 also gives null.
        assertSame(only, BlockConfigManager.choseThirdPartyInfoBean(Collections.singletonList(only)));
        assertNull(BlockConfigManager.choseThirdPartyInfoBean(new ArrayList<ThirdPartyVideoPlatformInfo>()));
        assertNull(BlockConfigManager.choseThirdPartyInfoBean(Arrays.asList(platform("Unity", 0), platform("Vungle", 0.005f))));

        ThirdPartyVideoPlatformInfo weighted = platform("Vungle", 0.5f);
        // Repeated 50 times because the choice is random: with Unity at 0 and Vungle at 0.5,
        // Vungle must win every draw.
        for (int i = 0; i < 50; i++) {
            assertSame(weighted, BlockConfigManager.choseThirdPartyInfoBean(Arrays.asList(platform("Unity", 0), weighted)));
        }
    }

    @Test
    public void randomIsCertainAtOneAndNeverAtOrBelowAHundredth() {
        // Looped because each call draws at random: rate 1 must always pass, and 0.005, 0 and -1
        // must never pass.
        for (int i = 0; i < 50; i++) {
            assertTrue(BlockConfigManager.random(1));
            assertFalse(BlockConfigManager.random(0.005));
            assertFalse(BlockConfigManager.random(0));
            assertFalse(BlockConfigManager.random(-1));
        }
    }

    @Test
    public void blockRateDecidesWhetherABlockIsAllowed() {
        BlockConfigManager manager = BlockConfigManager.getInstance();
        manager.setBlockConfigs(Arrays.asList(block("always", 1), block("never", 0)));
        try {
            assertTrue(manager.judgeBlockIsAllow("always"));
            assertFalse(manager.judgeBlockIsAllow("never"));
            // A block id absent from the configs is not allowed.
            assertFalse(manager.judgeBlockIsAllow("unknown"));
        } finally {
            manager.setBlockConfigs(null);
        }
    }
}
