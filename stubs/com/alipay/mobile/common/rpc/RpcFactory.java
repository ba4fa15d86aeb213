// Stand-in, not the real RPC library: makes a java.lang.reflect.Proxy for an RPC interface. Each
// call POSTs its single request argument, as JSON (Gson), to the gateway URL with header
// "Operation-Type" = the method's @OperationType value, and returns the response body (String
// methods) or the body parsed by Gson. No connection or a status other than 200 throws RpcException.
package com.alipay.mobile.common.rpc;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class RpcFactory {

    private static final int TIMEOUT_MS = 15000;
    private static final Gson GSON = new Gson();

    @SuppressWarnings("unchecked")
    public static <T> T getRpcProxy(Class<T> clazz, final String gatewayUrl) {
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[]{clazz}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                OperationType op = method.getAnnotation(OperationType.class);
                if (op == null) {
                    throw new IllegalStateException(method.getName() + " has no @OperationType");
                }
                String request = (args == null || args.length == 0) ? "{}" : GSON.toJson(args[0]);
                String body = post(gatewayUrl, op.value(), request);
                return method.getReturnType() == String.class ? body : GSON.fromJson(body, method.getGenericReturnType());
            }
        });
    }

    private static String post(String gatewayUrl, String operationType, String request) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(gatewayUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Operation-Type", operationType);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request.getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            String body = read(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
            if (status != 200) {
                throw new RpcException("服务器返回 " + status + ": " + body, null);
            }
            return body;
        } catch (IOException e) {
            throw new RpcException("网络请求失败: " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
