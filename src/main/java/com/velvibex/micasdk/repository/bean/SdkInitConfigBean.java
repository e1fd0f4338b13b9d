/*
 * Keeps the SDK start-up configuration as raw Gson trees: three JSON objects and one JSON array,
 * each bound to a snake_case key, from which callers read individual settings. A key absent from
 * the reply leaves its getter returning null.
 */
package com.velvibex.micasdk.repository.bean;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SdkInitConfigBean implements Serializable {
    @SerializedName(value = "game_control")
    private JsonObject gameControlJO;
    @SerializedName(value = "game_resource")
    private JsonObject gameResourceJO;
    /** 源配置列表 */
    @SerializedName(value = "origin_config")
    private JsonArray sdkOriginConfigJA;
    @SerializedName(value = "init_param")
    private JsonObject sdkServerUrlJO;

    public JsonObject getGameControlJO() {
        return gameControlJO;
    }

    /**
     * Only the game-control object has a setter; the other three are set by deserialization alone.
     */
    public void setGameControlJO(JsonObject gameControlJO) {
        this.gameControlJO = gameControlJO;
    }

    public JsonObject getGameResourceJO() {
        return gameResourceJO;
    }

    public JsonArray getSdkOriginConfigJA() {
        return sdkOriginConfigJA;
    }

    public JsonObject getSdkServerUrlJO() {
        return sdkServerUrlJO;
    }

    @Override
    public String toString() {
        // Labels itself "InitConfig" rather than by the class name.
        return "InitConfig{" +
                "gameControlJO='" + gameControlJO + '\'' +
                ", gameResourceJO=" + gameResourceJO +
                ", sdkOriginConfigJA=" + sdkOriginConfigJA +
                ", sdkServerUrlJO=" + sdkServerUrlJO +
                '}';
    }
}
