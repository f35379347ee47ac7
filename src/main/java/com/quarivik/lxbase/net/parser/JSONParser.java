/*
 * Converts request parameter maps to JSON text with fastjson and parses JSON replies back into
 * maps, replacing the ParserBase hooks that return null.
 */
package com.quarivik.lxbase.net.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.Map;

/**
 * 类名：JSON解析
 */
public class JSONParser extends ParserBase{

    /**
     * 将请求数据（一般是Map对象）转换为服务器能识别的数据，适用于将Map类型转化为Json类型，然后转成字符串。不同的项目可以重写这个方法，根据服务器和客户端约定的数据格式进行转换。
     *
     * @param param
     * @return 转换后的数据（容器 或者 字符串）。一般转换成字符串，然后转换为byte传给服务器。
     */
    @Override
    public String dataToNetParam(Map<String, Object> param) {
        return JSON.toJSONString(param);
    }

    /**
     * 将服务器返回的数据解析，返回处理后的数据。默认支持Json格式的解析，返回Map对象
     *
     * @param netParam 服务器端返回的数据
     * @return 处理后的数据。
     */
    @Override
    public Map<String, Object> netParamToData(String netParam) {
        // The anonymous TypeReference keeps the generic type, so fastjson builds a HashMap with
        // String keys.
        return JSON.parseObject(netParam, new TypeReference<HashMap<String, Object>>() {
        });
    }
}
