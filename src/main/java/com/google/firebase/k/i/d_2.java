package com.google.firebase.k.i;

import com.google.firebase.k.f_2;
import com.google.firebase.k.g;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Encoder builder keeping per-class encoders in two maps, a for object encoders and b for value
 * encoders. A class sits in at most one of them.
 */
public final class d_2 implements com.google.firebase.k.h.b_2 {
  /**
   * Fallback for any type with no registration. It always throws, naming the value's class.
   */
  private static final com.google.firebase.k.d_2<Object> e = (value, ctx) -> {
    throw new com.google.firebase.k.b_2("Couldn't find encoder for type " + value.getClass().getCanonicalName());
  };
  private static final f_2<String> f = (value, ctx) -> ctx.a(value);
  private static final f_2<Boolean> g = (value, ctx) -> ctx.b(value);
  private static final b_2 h = new b_2();
  private final Map<Class<?>, com.google.firebase.k.d_2<?>> a = new HashMap<>();
  private final Map<Class<?>, f_2<?>> b = new HashMap<>();
  /**
   * Handed to every writer. Within this class it is only ever e.
   */
  private com.google.firebase.k.d_2<Object> c = e;
  private boolean d = false;

  // Writes dates as ISO-8601 strings in UTC.
  private static final class b_2 implements f_2<Date> {
    private static final DateFormat a;

    static {
      DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      a = dateFormat;
      // The 'Z' in the pattern is a literal, so without this zone the output would carry local
      // time under a UTC marker.
      dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void a(Date value, g ctx) throws IOException {
      ctx.a(a.format(value));
    }
  }

  /**
   * String, Boolean and Date start as value encoders. Passing one of them to l moves it to the
   * object map.
   */
  public d_2() {
    m(String.class, f);
    m(Boolean.class, g);
    m(Date.class, h);
  }

  @Override
  public com.google.firebase.k.h.b_2 a(Class clazz, com.google.firebase.k.d_2 objectEncoder) {
    return l(clazz, objectEncoder);
  }

  public com.google.firebase.k.a_2 f() {
    return new com.google.firebase.k.a_2() {
      @Override
      public String a(Object obj) {
        // The fields are read on each call, so a later l, m or h also affects encoders already
        // returned by f.
        StringWriter stringWriter = new StringWriter();
        try {
          b(obj, stringWriter);
        } catch (IOException unused) {
        }
        return stringWriter.toString();
      }

      @Override
      public void b(Object obj, Writer writer) throws IOException {
        e_2 jsonWriter = new e_2(writer, d_2.this.a, d_2.this.b, d_2.this.c, d_2.this.d);
        jsonWriter.k(obj, false);
        jsonWriter.t();
      }
    };
  }

  public d_2 g(com.google.firebase.k.h.a_2 configurator) {
    configurator.a(this);
    return this;
  }

  public d_2 h(boolean z) {
    this.d = z;
    return this;
  }

  /**
   * The last registration wins, and removing the class from the other map keeps each class with
   * one encoder.
   */
  public <T> d_2 l(Class<T> cls, com.google.firebase.k.d_2<? super T> objectEncoder) {
    this.a.put(cls, objectEncoder);
    this.b.remove(cls);
    return this;
  }

  public <T> d_2 m(Class<T> cls, f_2<? super T> valueEncoder) {
    this.b.put(cls, valueEncoder);
    this.a.remove(cls);
    return this;
  }
}
