/*
 * Converts between JSON text and Java objects through one shared Jackson ObjectMapper. Each
 * checked Jackson exception is rethrown as a KDException that keeps the original exception as its
 * cause.
 */
package kd.scm.common.util;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.exception.KDException;

/**
 * JSON序列化工具类
 */
public class JacksonJsonUtil {

    /**
     * Both directions reuse this single mapper, and nothing here changes its configuration after
     * construction.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * JSON文本转为对象
     *
     * @param json JSON文本
     * @param clazz 目标类型
     * @return 对象
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return MAPPER.readValue(json, clazz);
        } catch (IOException e) {
            // Wrapping the IOException spares callers from catching checked exceptions.
            throw new KDException("JSON parse failed: " + e.getMessage(), e);
        }
    }

    /**
     * 对象转为JSON文本
     *
     * @param value 对象
     * @return JSON文本
     */
    public static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new KDException("JSON write failed: " + e.getMessage(), e);
        }
    }
}
