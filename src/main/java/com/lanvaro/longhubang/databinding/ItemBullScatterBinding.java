package com.lanvaro.longhubang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvaro.longhubang.R;

/**
 * ItemBullScatterBinding 是一个 ViewBinding 类，负责将 item_bull_scatter.xml 布局文件中的视图与代码进行绑定。
 * 
 * 使用方法：
 * 1. 在适配器或 Fragment/Activity 中，使用 `ItemBullScatterBinding.inflate(inflater, parent, false)` 来创建绑定实例。
 * 2. 通过绑定实例的字段访问 UI 组件，如 `binding.bullScatterName` 等。
 */
public final class ItemBullScatterBinding implements ViewBinding {

  private final LinearLayout rootView;

  public final TextView bullScatterName;

  public final TextView tvHoldingCount;

  public final TextView tvReportDate;

  private ItemBullScatterBinding(LinearLayout rootView, TextView bullScatterName,
      TextView tvHoldingCount, TextView tvReportDate) {
    this.rootView = rootView;
    this.bullScatterName = bullScatterName;
    this.tvHoldingCount = tvHoldingCount;
    this.tvReportDate = tvReportDate;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * 使用给定的 LayoutInflater 创建绑定对象。
   *
   * @param inflater LayoutInflater 用于创建视图。
   * @return 创建的绑定对象。
   */
  @NonNull
  public static ItemBullScatterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * 使用给定的 LayoutInflater 创建绑定对象，并指定父视图和是否附加到父视图。
   *
   * @param inflater LayoutInflater 用于创建视图。
   * @param parent 父视图，可能为 null。
   * @param attachToParent 是否将创建的视图附加到父视图。
   * @return 创建的绑定对象。
   */
  @NonNull
  public static ItemBullScatterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_bull_scatter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * 将给定的视图绑定到 ItemBullScatterBinding 对象。
   *
   * @param rootView 根视图，用于绑定。
   * @return 绑定后的 ItemBullScatterBinding 对象。
   * @throws NullPointerException 如果视图未找到或不存在。
   */
  @NonNull
  public static ItemBullScatterBinding bind(@NonNull View rootView) {
    // 此处使用短暂引用变量来确保稍后的异常可以告诉您哪个视图未找到
    int id;
    missingId: {
      id = R.id.bullScatterName;
      TextView bullScatterName = ViewBindings.findChildViewById(rootView, id);
      if (bullScatterName == null) {
        break missingId;
      }

      id = R.id.tvHoldingCount;
      TextView tvHoldingCount = ViewBindings.findChildViewById(rootView, id);
      if (tvHoldingCount == null) {
        break missingId;
      }

      id = R.id.tvReportDate;
      TextView tvReportDate = ViewBindings.findChildViewById(rootView, id);
      if (tvReportDate == null) {
        break missingId;
      }

      return new ItemBullScatterBinding((LinearLayout) rootView, bullScatterName, tvHoldingCount,
          tvReportDate);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
