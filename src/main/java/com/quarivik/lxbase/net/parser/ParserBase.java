package com.quarivik.lxbase.net.parser;

import java.util.Map;

/**
 * 类名：数据处理基类
 */
public class ParserBase {

    /**
     * 将请求数据（一般是Map对象）转换为服务器能识别的数据，适用于将Map类型转化为Json类型，然后转成字符串。
     * 不同的项目可以重写这个方法，根据服务器和客户端约定的数据格式进行转换。
     *
     * @param param 需要转换的数据
     * @return 转换后的数据（容器 或者 字符串）。一般转换成字符串，然后转换为byte传给服务器。
     */
    public String dataToNetParam(Map<String, Object> param) {
        // The base returns null, so any parser actually used must override both methods to produce
        // a payload.
        return null;
    }

    /**
     * 将服务器返回的数据解析，返回处理后的数据
     *
     * @param netParam 服务器端返回的数据
     * @return 处理后的数据。基类直接返回null。
     */
    public Map netParamToData(String netParam) {
        // The raw Map return type lets subclasses narrow it to Map<String, Object>.
        return null;
    }
}
