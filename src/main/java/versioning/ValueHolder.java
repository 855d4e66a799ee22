/*
 * Adapts one held object to many small callback interfaces: each method casts the single value
 * field to the type it needs, so the constructor that filled value decides which methods can run
 * without a ClassCastException. The int constructor builds a counter, a deque or a set. getScope,
 * checkScope and checkDataItemsComplete use the deque as a stack of Long scopes, and
 * VersionSummary locks and reads the set form. Other methods forward to menus, toolbars, insets,
 * RecyclerView animations, key events, Parcels, web dialogs and network callbacks held in value.
 */
package versioning;

import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;
import android.view.ContentInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.b0_2;
import androidx.fragment.app.p0_2;
import androidx.fragment.app.t0_2;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationResult;

import e.h_2;

import app.media.thumbnail.m0_2;
import app.media.thumbnail.n0_2;
import app.media.thumbnail.z0_2;

import app.dialog.c0_2;
import app.dialog.l0_2;

import h2.k_2;

import j3.o0_2;
import j3.q_2;
import j3.r_2;
import j3.u1_2;
import j3.v1_2;
import j3.w1_2;
import j3.x1_2;
import j3.y1_2;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import l.l_2;
import l.w_2;

import l6.i;

import q6.j;

import t2.d_2;

import td.f_2;
import td.g_2;

import u.m_2;
import u.x_2;

import u4.e1_2;
import u4.g0;
import u4.h0_2;
import u4.u0_2;

public final class ValueHolder implements p.a_2, e.b_2, m0_2, z5.b_2, w_2,
    j3.c_2, j, l.j, r_2, f_2, m_2, e1_2 {

  /**
   * Shared by every method and cast on each call; nothing checks its type beforehand.
   */
  public Object value;
  public static volatile ValueHolder sharedInstance;

  public ValueHolder() {

  }

  public ValueHolder(Object value) {
    this.value = value;
  }

  @Override
  @SuppressWarnings("unchecked")
  public int a() {
    var layoutManager = (g0) this.value;
    return layoutManager.n - layoutManager.F();
  }

  @Override
  public h_2 apply() {
    var that = (b0_2) this.value;
    var fragmentHostCallback = that.y;
    // Uses the registry reached through y when y is set and falls back to E() otherwise.
    return fragmentHostCallback != null
        ? fragmentHostCallback.s.getActivityResultRegistry()
        : that.E().getActivityResultRegistry();
  }

  @Override
  public void b(l_2 menu, boolean shouldClose) {
    var that = (c0_2) this.value;
    // Panels are matched against the menu k() returns; when that differs from the given menu, the
    // matching panel is first passed to s with the given menu and then closed through u with true,
    // ignoring shouldClose.
    var moreMenu = menu.k();
    var isMoreMenu = moreMenu != menu;
    var wrapperMenu = isMoreMenu ? moreMenu : menu;

    var panels = that.P;
    // A null panel array counts as empty, so no panel is found and nothing happens.
    var numPanels = panels != null ? panels.length : 0;
    h.b0_2 targetPanel = null;

    for (int i = 0; i < numPanels; i++) {
      h.b0_2 panel = panels[i];
      // Null slots are skipped and the first panel whose h is the searched menu wins.
      if (panel != null && panel.h == wrapperMenu) {
        targetPanel = panel;
        break;
      }
    }

    if (targetPanel != null) {
      if (isMoreMenu) {
        that.s(targetPanel.a, targetPanel, moreMenu);
        that.u(targetPanel, true);
      } else {
        that.u(targetPanel, shouldClose);
      }
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public j3.f_2 build() {
    // Builds the platform ContentInfo and wraps it twice for the caller's type.
    return new j3.f_2(new e5.h_2(((ContentInfo.Builder) this.value).build()));
  }

  @Override
  public boolean c(l_2 menu, MenuItem item) {
    var that = (ActionMenuView) this.value;
    var onMenuItemClickListener = that.E;
    if (onMenuItemClickListener != null) {
      var host = ((i) onMenuItemClickListener).f;
      var toolbar = (Toolbar) host;
      var menuItemClickListener = toolbar.M;
      // Short-circuits: when K.a() returns true the menu item listener is never asked; a null E,
      // or a null M with K.a() false, gives false.
      if (toolbar.K.a() || (menuItemClickListener != null && ((l0_2) ((e5.h_2) menuItemClickListener).f)
          .b.onMenuItemSelected(0, item))) {
        return true;
      }
    }
    return false;
  }

  @Override
  public u1_2 d(View view, u1_2 insets) {
    var windowInsets = insets.a;
    var coordinatorLayout = (CoordinatorLayout) this.value;
    // Work is done only when the insets differ from the ones stored in r, so repeated identical
    // dispatches skip the layout request.
    if (!Objects.equals(coordinatorLayout.r, insets)) {
      coordinatorLayout.r = insets;
      var hasSystemWindowInsetTop = insets.d() > 0;
      coordinatorLayout.s = hasSystemWindowInsetTop;
      // The view draws only when there is a positive top inset or a background; e.g. top inset 0
      // with no background sets willNotDraw to true.
      coordinatorLayout.setWillNotDraw(
          !hasSystemWindowInsetTop && coordinatorLayout.getBackground() == null);
      if (!windowInsets.n()) {
        var childCount = coordinatorLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
          View childAt = coordinatorLayout.getChildAt(i);
          WeakHashMap tags = o0_2.a;
          if (childAt.getFitsSystemWindows()) {
            d_2 layoutParams = (d_2) childAt.getLayoutParams();
            if (layoutParams.a != null && windowInsets.n()) {
              break;
            }
          }
        }
      }
      coordinatorLayout.requestLayout();
    }

    return insets;
  }

  @Override
  @SuppressWarnings("unchecked")
  public int e(View view) {
    var layoutParams = (h0_2) view.getLayoutParams();
    // Left edge minus the decoration inset in b and the left margin; e.g. getLeft 100, b.left 8,
    // leftMargin 4 gives 88.
    return (view.getLeft() - ((h0_2) view.getLayoutParams()).b.left) - layoutParams.leftMargin;
  }

  @Override
  public boolean f(l_2 menu) {
    var that = (c0_2) this.value;
    // Only a menu that is its own k() result is reported, and only while J is set; the callback is
    // skipped when it is null or U is set, and the method returns true in every case.
    if (menu == menu.k() && that.J) {
      var callback = that.p.getCallback();
      if (callback != null && !that.U) {
        callback.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu);
      }
    }
    return true;
  }

  @Override
  @SuppressWarnings("unchecked")
  public View g(int i) {
    return ((g0) this.value).u(i);
  }

  @Override
  public Object get() {
    Context context = (Context) ((xa.a_2) this.value).get();
    // A new e6.j is created on each call from the context supplied by the held provider.
    return new e6.j(e6.j.h, context, "com.google.android.datatransport.events");
  }

  @Override
  public void h(l_2 menu) {

    var it = ((ActionMenuView) this.value).z;
    // A null z makes this a no-op.
    if (it != null) {
      it.h(menu);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public int i() {
    return ((g0) this.value).E();
  }

  @Override
  public void j(Uri uri) {
    androidx.compose.ui.platform.j.w((ContentInfo.Builder) this.value, uri);
  }

  @Override
  public int k(View view) {
    var layoutParams = (h0_2) view.getLayoutParams();
    // Right edge plus the decoration inset in b and the right margin; e.g. getRight 300, b.right
    // 8, rightMargin 4 gives 312.
    return ((h0_2) view.getLayoutParams()).b.right + view.getRight() + layoutParams.rightMargin;
  }

  @Override
  public void l(n7.b_2 listener) {
    listener.a((LocationResult) this.value);
  }

  @Override
  public int m(KeyEvent keyEvent) {
    // Zero means no shortcut matched; modifier branches are tried in the order Ctrl+Shift, Ctrl,
    // Shift, Alt, so one table at most is consulted per event.
    int combinationAction = 0;
    // Ctrl+Shift with a key outside i, j, k and l yields 0 here and does not retry the Ctrl-only
    // table.
    if (keyEvent.isShiftPressed() && keyEvent.isCtrlPressed()) {
      var keyCombination = xc.l_2.f(keyEvent.getKeyCode());
      combinationAction = i1.a_2.a(keyCombination, z0_2.i) ? 35
          : i1.a_2.a(keyCombination, z0_2.j) ? 36
              : i1.a_2.a(keyCombination, z0_2.k) ? 38
                  : i1.a_2.a(keyCombination, z0_2.l) ? 37
                      : 0;
    } else if (keyEvent.isCtrlPressed()) {
      var keyCombination = xc.l_2.f(keyEvent.getKeyCode());
      combinationAction = i1.a_2.a(keyCombination, z0_2.i) ? 4
          : i1.a_2.a(keyCombination, z0_2.j) ? 3
              : i1.a_2.a(keyCombination, z0_2.k) ? 6
                  : i1.a_2.a(keyCombination, z0_2.l) ? 5
                      : i1.a_2.a(keyCombination, z0_2.c) ? 20
                          : i1.a_2.a(keyCombination, z0_2.t) ? 23
                              : i1.a_2.a(keyCombination, z0_2.s) ? 22
                                  : i1.a_2.a(keyCombination, z0_2.h) ? 43
                                      : 0;
    } else if (keyEvent.isShiftPressed()) {
      var keyCombination = xc.l_2.f(keyEvent.getKeyCode());
      combinationAction = i1.a_2.a(keyCombination, z0_2.o) ? 33
          : i1.a_2.a(keyCombination, z0_2.p) ? 34 : 0;
    } else if (keyEvent.isAltPressed()) {
      // Alt is checked only when neither Ctrl nor Shift is held.
      var keyCombination = xc.l_2.f(keyEvent.getKeyCode());
      combinationAction = i1.a_2.a(keyCombination, z0_2.s) ? 24
          : i1.a_2.a(keyCombination, z0_2.t) ? 25 : 0;

    }
    // Unmatched events fall through to the held n0_2's own mapping; e.g. Ctrl with a key matching
    // z0_2.c returns 20 without consulting it.
    return combinationAction == 0 ? ((n0_2) this.value).m(keyEvent) : combinationAction;
  }

  @Override
  public void n(int i) {
    androidx.compose.ui.platform.j.v((ContentInfo.Builder) this.value, i);
  }

  @SuppressWarnings("unchecked")
  public n8.d_2 withOffset(n8.d_2 original) {
    // Instances of n8.j are returned unchanged; anything else is wrapped with the negated i() of
    // the held value, e.g. an i() of 5 gives an offset of -5.
    if (original instanceof n8.j) {
      return original;
    }
    return new n8.b_2(-((n8.i) value).i(), original);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void onActivityResult(Object obj) {
    e.a_2 result = (e.a_2) obj;
    var that = (t0_2) this.value;
    // Requests are consumed first-in first-out, and a request is removed even when its fragment
    // cannot be found, so later results stay paired with later requests.
    p0_2 intentSenderRequest = (p0_2) that.F.pollFirst();
    // An empty queue means a result arrived with no pending request; it is logged and dropped.
    if (intentSenderRequest == null) {
      Log.w("FragmentManager", "No IntentSenders were started for " + this);
      return;
    }
    String who = intentSenderRequest.e;
    int requestCode = intentSenderRequest.f;
    b0_2 fragment = that.c.v(who);
    if (fragment == null) {
      Log.w("FragmentManager", "Intent Sender result delivered for unknown Fragment " + who);
    } else {
      // The stored request code is passed back together with the result's e and f fields.
      fragment.p(requestCode, result.e, result.f);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public void onFailure(td.c_2 call, Throwable th) {
    ((g_2) this.value).completeExceptionally(th);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void onResponse(td.c_2 call, td.o0_2 response) {
    var completableFuture = (g_2) this.value;
    var rawResponse = response.a;
    // c() on the raw response decides success: the body b completes the future; otherwise the
    // whole response is wrapped in td.m_2 as the failure.
    if (rawResponse.c()) {
      completableFuture.complete(response.b);
    } else {
      completableFuture.completeExceptionally(new td.m_2(response));
    }
  }

  @SuppressWarnings("unchecked")
  public void writeByte(byte value) {
    ((Parcel) this.value).writeByte(value);
  }

  @SuppressWarnings("unchecked")
  public void writeFloat(float value) {
    ((Parcel) this.value).writeFloat(value);
  }

  // Writes the unit type as a byte, then the numeric value unless the type is 0.
  public void writeNumber(long value) {
    // The type bits from k_2.b are compared with three known values; any other bits are written as
    // type 0.
    long lbits = k_2.b(value);
    byte num;
    if (h2.l_2.a( lbits,  0)) {
      num = (byte) 0;
    } else if (h2.l_2.a( lbits, (4294967296L))) {
      num = (byte) 1;
    } else if (h2.l_2.a( lbits, (8589934592L))) {
      num = (byte) 2;
    } else {
      num = (byte) 0;
    }
    writeByte(num);
    // The float is written only when the type bits are nonzero, so a zero-type value takes one
    // byte.
    if (!h2.l_2.a( k_2.b(value), (0))) {
      writeFloat(k_2.c(value));
    }

  }

  @SuppressWarnings("unchecked")
  public void confirmOrCancel(String value, boolean confirmed) {
    JsResult jsResult = (JsResult) this.value;
    // Exactly one of confirm or cancel is called on the held JsResult, chosen by confirmed.
    if (confirmed) {
      jsResult.confirm();
    } else {
      jsResult.cancel();
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public void setExtras(Bundle bundle) {
    androidx.compose.ui.platform.j.x((ContentInfo.Builder) this.value, bundle);
  }

  @SuppressWarnings("unchecked")
  public void animateChange(u0_2 holder, q_2 preInfo, q_2 postInfo) {
    var recyclerView = (RecyclerView) this.value;
    // getClass() here serves only to throw NullPointerException if the reference is null.
    recyclerView.getClass();
    holder.n(false);
    var animations = (u4.i) recyclerView.M;
    boolean shouldAnimate = true;
    // With no preInfo, or with an unchanged position, the holder is reset through l, hidden with
    // alpha 0 and queued in i, and a run is still requested because shouldAnimate stays true.
    if (preInfo != null) {
      animations.getClass();
      int left = preInfo.a;
      int top = preInfo.b;
      int newLeft = postInfo.a;
      int newTop = postInfo.b;
      if (left != newLeft || top != newTop) {
        // Only a real position change lets g decide whether a run is needed.
        shouldAnimate = animations.g(holder, left, top, newLeft, newTop);
      } else {
        animations.l(holder);
        holder.a.setAlpha(0.0f);
        animations.i.add(holder);
      }
    } else {
      animations.l(holder);
      holder.a.setAlpha(0.0f);
      animations.i.add(holder);
    }
    if (shouldAnimate) {
      recyclerView.S();
    }

  }

  @SuppressWarnings("unchecked")
  public void animateMove(u0_2 holder, q_2 preInfo, q_2 postInfo) {
    var recyclerView = (RecyclerView) this.value;
    // The holder is passed to f.k and f(holder) before any animation setup.
    recyclerView.f.k(holder);
    recyclerView.f(holder);
    holder.n(false);
    var animations = (u4.i) recyclerView.M;
    animations.getClass();
    // preInfo must be non-null because it is read directly; a null postInfo falls back to the
    // view's current left and top.
    int left = preInfo.a;
    int top = preInfo.b;
    var view = holder.a;
    var newLeft = postInfo == null ? view.getLeft() : postInfo.a;
    var newTop = postInfo == null ? view.getTop() : postInfo.b;
    boolean shouldAnimate;
    // Holders for which h() is true, or whose position is unchanged, are reset and queued in h,
    // which always requests a run.
    if (holder.h() || (left == newLeft && top == newTop)) {
      animations.l(holder);
      animations.h.add(holder);
      shouldAnimate = true;
    } else {
      // The view is laid out at the new position with its size kept; e.g. pre (10,20), post
      // (10,50), width 40 and height 30 lay it out at 10,50,50,80 and then call g(holder, 10, 20,
      // 10, 50).
      view.layout(newLeft, newTop, view.getWidth() + newLeft,
          view.getHeight() + newTop);
      shouldAnimate = animations.g(holder, left, top, newLeft,
          newTop);
    }
    if (shouldAnimate) {
      recyclerView.S();
    }

  }

  public void checkDataItemsComplete() throws IOException {
    // Requires the deque form from code 13; any entry left on the stack is reported as an
    // incomplete data item, with the stack size and top scope.
    var stack = (ArrayDeque) this.value;
    if (!stack.isEmpty()) {
      throw new IOException("data item not completed, stackSize: " + stack.size()
          + " scope: " + getScope());
    }
  }

  // Only a mismatching string scope (-1 or -2) is rejected.
  @SuppressWarnings("unchecked")
  public void checkScope(long scope) throws IOException {
    // Equal scopes pass; e.g. current 3 with expected 5 also passes, while current -1 with
    // expected 5 throws.
    var currentScope = getScope();
    if (currentScope != scope) {
      if (currentScope == -1L || currentScope == -2L) {
        throw new IOException("expected non-string scope or scope " + scope
            + " but found " + currentScope);
      }
    }
  }

  @SuppressWarnings("unchecked")
  public long getScope() {
    var stack = (ArrayDeque) this.value;
    // An empty stack reads as scope 0; otherwise the head element is unboxed, so a non-Long entry
    // throws ClassCastException.
    return stack.isEmpty() ? 0L : (Long) stack.peek();
  }

  public ValueHolder(int code) {
    // Code 5 gives an AtomicInteger starting at 0, code 13 a deque for the scope methods, and
    // every other code a HashSet of the kind VersionSummary locks.
    switch (code) {
      case 5:
        this.value = new AtomicInteger(0);
        break;
      case 13:
        this.value = new ArrayDeque(16);
        break;
      default:
        this.value = new HashSet();
    }
  }

  public ValueHolder(ClipData clipData, int sourceDetached) {
    this.value = androidx.compose.ui.platform.j.i(clipData, sourceDetached);
  }

  @Override
  @SuppressWarnings("unchecked")
  public u.w_2 get(int index) {
    // The index is ignored; the same held x_2 is returned for any index.
    return ((x_2) value);
  }

  public ValueHolder(View view, Window window) {
    final var delegate = new o6.h_2(view);
    // Versions are checked newest first, so each device gets the class for the highest level it
    // reaches; every branch passes the window and a delegate built over the view.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      this.value = new y1_2(window, delegate);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      this.value = new x1_2(window, delegate);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      this.value = new w1_2(window, delegate);
    } else {
      this.value = new v1_2(window, delegate);
    }
  }
}
