package com.tapsdk.tapad.internal.http.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures T from an anonymous subclass, for example new JsonTypeToken&lt;HttpResponse&lt;X&gt;&gt;() {}.
 */
public abstract class JsonTypeToken<T> {
    final Type type;

    protected JsonTypeToken() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
