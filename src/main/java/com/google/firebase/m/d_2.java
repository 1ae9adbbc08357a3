package com.google.firebase.m;

import android.content.Context;

import com.google.firebase.components.q;
import com.google.firebase.components.w;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class d_2 implements f_2 {
  private static final ThreadFactory b = runnable -> new Thread(runnable, "heartbeat-information-executor");
  private com.google.firebase.n.b_2<g> a;

  d_2(Context context, final Set<e_2> set) {
    // Core size 0, maximum 1 and an unbounded queue mean at most one thread runs tasks, and it
    // exits after 30 s idle.
    this(new w(() -> g.a(context)), set, new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(), b));
  }

  d_2(com.google.firebase.n.b_2<g> provider, Set<e_2> set, Executor executor) {
    this.a = provider;
  }

  public static com.google.firebase.components.d_2<f_2> b() {
    com.google.firebase.components.d_2.b_2 builder = com.google.firebase.components.d_2.a(f_2.class);
    builder.b(q.i(Context.class));
    builder.b(q.j(e_2.class));
    // Needs a Context and the set of e_2 from the component container.
    builder.f(container -> new d_2(container.a(Context.class), container.c(e_2.class)));
    return builder.d();
  }

  @Override
  public f_2.a_2 a(String str) {
    // Both checks share one timestamp. Both true gives COMBINED, only c gives GLOBAL, only d gives
    // SDK, and neither gives NONE.
    long currentTimeMillis = System.currentTimeMillis();
    boolean d = this.a.get().d(str, currentTimeMillis);
    boolean c = this.a.get().c(currentTimeMillis);
    if (d && c) {
      return f_2.a_2.COMBINED;
    }
    if (c) {
      return f_2.a_2.GLOBAL;
    }
    return d ? f_2.a_2.SDK : f_2.a_2.NONE;
  }
}
