/*
 * Holds one ad strategy: its id and the book type it applies to. It also holds one strategy per ad
 * type, with total and already-exposed counts and a list of stages. Each stage gives an ad
 * position and how often the ad shows, as a unit and a value.
 */
package com.lanrera.zxbook.reader.ad;

import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.network.ServiceBean;

import java.util.List;

/**
 * 广告策略配置信息
 */
@ServiceBean
public class AdStrategyBean {

    public long id;//策略id
    public AdStrategyBean.BookType bookType;//书籍类型
    public List<Strategy> strategyList;//广告类型策略详情

    @ServiceBean
    public static class Strategy {
        public AdType type;//广告类型
        public int expose; //总曝光次数（总计）
        public int hasExposed; //已曝光次数
        public List<Stage> stageList;//不同阶段广告策略信息

        @ServiceBean
        public static class Stage {
            public PositionCode positionCode;//广告位
            public FrequencyUnit frequencyUnit;//广告频率单位
            public int frequencyValue;//广告频率
            public boolean index;

            /**
             * The transient fields are left out by Java serialization and by serializers that
             * honour the keyword. They carry runtime bookkeeping such as the owning strategy and
             * this stage's place in its list.
             */
            public transient long strategyId;
            public transient int hasExposed;//当前策略分段已曝光次数
            public transient int totalExposed;//当前策略广告类型已累计曝光次数
            public transient Strategy strategy;
            public transient int stageIndex;//策略分段索引位置

            @Override
            public String toString() {
                // Only the four serialized fields are printed, so the runtime counters never
                // appear in this text.
                return "Stage{" +
                        "positionCode=" + positionCode +
                        ", frequencyUnit=" + frequencyUnit +
                        ", frequencyValue=" + frequencyValue +
                        ", index=" + index +
                        '}';
            }
        }
    }

    @ServiceBean
    public enum AdType {
        informationFlow, //信息流广告
        window //弹窗广告
    }

    @ServiceBean
    public enum BookType {
        //本地书 or 在线书
        localBook, onlineBook
    }

    @ServiceBean
    public enum FrequencyUnit {
        // 章节间隔、页数间隔、时间间隔
        chapter, page, time
    }
}
