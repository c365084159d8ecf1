package com.solbevex.service.activities.tree.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.solbevex.service.R;
import com.solbevex.service.models.Product;
import com.unnamed.b.atv.model.TreeNode;

/**
 * Product row of the service tree. The box starts checked for a product marked select (already
 * in the cart); it takes no taps itself, so a tap reaches the tree's click listener, which
 * checks or clears it.
 */
public class CheckBoxItemHolder extends TreeNode.BaseNodeViewHolder<Product> {

    private CheckBox mCheckBox;

    public CheckBoxItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, Product value) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tree_check, null, false);
        mCheckBox = view.findViewById(R.id.cbProduct);
        mCheckBox.setText(value.getTitle());
        mCheckBox.setChecked(value.isSelect());
        return view;
    }

    public CheckBox getCheckBox() {
        return mCheckBox;
    }
}
