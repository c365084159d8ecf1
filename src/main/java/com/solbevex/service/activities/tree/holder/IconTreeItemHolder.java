package com.solbevex.service.activities.tree.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbevex.service.R;
import com.solbevex.service.models.Product;
import com.unnamed.b.atv.model.TreeNode;

/**
 * Default row of the service tree: the service's title, with a plus sign while it is closed and
 * a minus sign while it is open.
 */
public class IconTreeItemHolder extends TreeNode.BaseNodeViewHolder<Product> {

    private ImageView mIvToggle;

    public IconTreeItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, Product value) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tree_node, null, false);
        mIvToggle = view.findViewById(R.id.ivImage);
        ((TextView) view.findViewById(R.id.tvName)).setText(value.getTitle());
        return view;
    }

    @Override
    public void toggle(boolean active) {
        mIvToggle.setImageResource(active ? R.drawable.ic_minus : R.drawable.ic_plus);
    }
}
