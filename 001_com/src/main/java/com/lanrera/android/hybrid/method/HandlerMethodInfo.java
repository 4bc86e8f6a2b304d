/*
 * Binds one handler method to its handler and runs it for a JavaScript call. invoke first fills
 * args from the JSON value string according to the method's parameter annotations, then calls the
 * method reflectively. When a response serial is given and the method returns a value, that value
 * is sent back. Replies travel through JsCallDispatcher to the handler's WebView, tagged with the
 * host/path key and the request serial, and the inner callback classes let a method answer later
 * or notify the page repeatedly.
 */
package com.lanrera.android.hybrid.method;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanrera.android.hybrid.WebDebugHelper;
import com.lanrera.android.hybrid.dispatcher.JsCallDispatcher;
import com.lanrera.android.hybrid.exception.HandlerException;
import com.lanrera.android.hybrid.exception.ParamTypeException;
import com.lanrera.android.hybrid.handler.base.AbstractHandler;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 表示一个需要调用的handler方法
 */
public class HandlerMethodInfo {
    private static final String TAG = "d";
    private static Gson gson = new Gson();
    private String host;
    private Method method;
    private AbstractHandler handler;
    /**
     * Rebuilt by parseParameters on every invoke and read straight after by the reflective call.
     */
    private Object[] args;
    /**
     * Routing key "host/path" for responses; stays null when host or path is empty.
     */
    private String callbackKey;

    public class NotifyCallback {
        public void notify(Object value) {
            notifyWeb(value);
        }

    }

    public class ResponseCallback {

        private final String resSn;

        ResponseCallback(String resSn) {
            this.resSn = resSn;
        }

        public void respond(Object value) {
            sendResult(value, resSn);
        }
    }


    public HandlerMethodInfo(AbstractHandler handler, Method method, String host, String path) {
        this.handler = handler;
        this.method = method;
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(path)) {
            callbackKey = host + "/" + path;
        }
        this.host = host;

    }

    /**
     * A result is sent only for non-void methods with a non-empty resSn, and void methods answer
     * through their callback. Failures, including exceptions thrown by the method itself, come out
     * wrapped in HandlerException. For example, a JSON value that lacks the name bound to an int
     * parameter leaves null in args, and the call then fails with IllegalArgumentException.
     */
    public void invoke(String param, String resSn) throws HandlerException {
        this.parseParameters(param, resSn);
        try {
            Object result;
            if (args == null || args.length == 0) {
                result = method.invoke(handler);
            } else {
                result = method.invoke(handler, args);
            }
            if (!TextUtils.isEmpty(resSn) && method.getReturnType() != void.class) {
                sendResult(result, resSn);
            }
        } catch (IllegalAccessException e) {
            throw new HandlerException(e);
        } catch (InvocationTargetException e) {
            throw new HandlerException(e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new HandlerException(e);
        }
    }

    /**
     * Booleans travel as 1 or 0 and other values as they are, together with the serial the page
     * uses to match the reply.
     */
    private void sendResult(Object value, String resSn) {
        ResultObject resultObject = new ResultObject();
        if (value instanceof Boolean) {
            resultObject.setValue((Boolean) value ? 1 : 0);
        } else {
            resultObject.setValue(value);
        }
        resultObject.setRes_sn(resSn);
        JsCallDispatcher.of("").send(callbackKey, resultObject, handler.getWebView());
    }

    private void notifyWeb(Object value) {
        ResultObject resultObject = new ResultObject();
        if (value instanceof Boolean) {
            resultObject.setValue((Boolean) value ? 1 : 0);
        } else {
            resultObject.setValue(value);
        }
        JsCallDispatcher.of("").method("notifyWeb").send(host, resultObject, handler.getWebView());
    }

    /**
     * 从URI中解析出param value，并按照Callback，上文无参数，key-value型的参数。URI中的参数按照method声明的参数的顺序组成data
     */
    private void parseParameters(String param, String resSn) throws HandlerException {
        WebDebugHelper.log(TAG, "parseParameters = " + param);
        final Class<?>[] parameterTypes = method.getParameterTypes();
        final Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        int paramLen = parameterTypes.length;
        args = new Object[paramLen];
        Annotation lastParamAnno = null;
        // Only the first annotation of the last parameter is checked for a callback marker. A
        // marked last parameter gets the callback and drops out of JSON binding, so paramLen then
        // counts just the data parameters. For f(@ParamName("a") int a, @ResponseParam
        // ResponseCallback cb) with value {"a":"3"}, cb gets a ResponseCallback and a becomes 3,
        // since Gson reads numeric strings as numbers.
        if (paramLen > 0 && parameterAnnotations[paramLen - 1].length > 0) {
            lastParamAnno = parameterAnnotations[paramLen - 1][0];
        }
        if (isResponseParam(lastParamAnno)) {
            args[paramLen - 1] = new ResponseCallback(resSn);
            paramLen--;
        } else if (isNotifyParam(lastParamAnno)) {
            args[paramLen - 1] = new NotifyCallback();
            paramLen--;
        }

        if (paramLen > 0) {
            try {
                JsonObject jsonObj = null;

                final Annotation[] parameterAnnotation = new Annotation[paramLen];
                for (int i = 0; i < parameterAnnotation.length; i++) {
                    Class<?> currentTypeClazz = parameterTypes[i];
                    Annotation[] annotations = parameterAnnotations[i];
                    // A parameter with no annotation receives the whole raw value string, whatever
                    // its declared type.
                    if (annotations == null || annotations.length == 0) {
                        args[i] = param;
                    } else {
                        for (Annotation annotation : annotations) {
                            if (annotation == null) {
                                throw new ParamTypeException("The Annotation Type of the Parameter required!");
                            } else {
                                final Class<? extends Annotation> aClass = annotation.annotationType();
                                // Every annotation on a data parameter must be @ParamName.
                                // Anything else, including a callback marker that is not on the
                                // last parameter, throws, and the catch below turns it into a
                                // generic HandlerException.
                                if (aClass != ParamName.class) {
                                    throw new ParamTypeException("The Annotation Type of the Parameter can't be " + aClass.getSimpleName());
                                } else {
                                    String paramName = ((ParamName) annotation).value();

                                    if (jsonObj == null) {
                                        // Parsed once per invoke, at the first named parameter. A
                                        // null value string gives a null object, so every named
                                        // parameter then gets null.
                                        jsonObj = gson.fromJson(param, JsonObject.class);
                                    }
                                    JsonElement s = jsonObj != null ? jsonObj.get(paramName) : null;
                                    // A missing name and an explicit JSON null both give null.
                                    // Types not listed below, such as the Character or Byte
                                    // wrappers, also stay null.
                                    if (s == null || s.toString().equals("null")) {
                                        args[i] = null;
                                    } else {
                                        if (currentTypeClazz == String.class) {
                                            args[i] = s.getAsString();
                                        } else if (currentTypeClazz == boolean.class || currentTypeClazz == Boolean.class) {
                                            args[i] = s.getAsBoolean();
                                        } else if (currentTypeClazz == JsonObject.class) {
                                            args[i] = s.getAsJsonObject();
                                        } else if (currentTypeClazz == JsonArray.class) {
                                            args[i] = s.getAsJsonArray();
                                        } else if (currentTypeClazz == int.class || currentTypeClazz == Integer.class) {
                                            args[i] = s.getAsInt();
                                        } else if (currentTypeClazz == long.class || currentTypeClazz == Long.class) {
                                            args[i] = s.getAsLong();
                                        } else if (currentTypeClazz == double.class || currentTypeClazz == Double.class) {
                                            args[i] = s.getAsDouble();
                                        } else if (currentTypeClazz == short.class || currentTypeClazz == Short.class) {
                                            args[i] = s.getAsShort();
                                        } else if (currentTypeClazz == float.class || currentTypeClazz == Float.class) {
                                            args[i] = s.getAsFloat();
                                        } else if (currentTypeClazz == char.class) {
                                            args[i] = s.getAsCharacter();
                                        } else if (currentTypeClazz == byte.class) {
                                            args[i] = s.getAsByte();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                throw new HandlerException("params: " + param + " can not is illegal");
            }
        }

    }

    private boolean isResponseParam(Annotation annotation) {
        return annotation != null && annotation.annotationType() == ResponseParam.class;
    }

    private boolean isNotifyParam(Annotation annotation) {
        return annotation != null && annotation.annotationType() == NotifyParam.class;
    }
}
