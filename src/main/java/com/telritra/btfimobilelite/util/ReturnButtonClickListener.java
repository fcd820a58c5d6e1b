/*
 * One click listener shared by two buttons and told apart by view id. The parent button calls
 * goToParent, the root button calls goToRoot, and any other view is ignored.
 */
package com.telritra.btfimobilelite.util;

import android.view.View;

import com.telritra.btfimobilelite.R;

/**
 * The explorer's Up and Root buttons.
 */
class ReturnButtonClickListener implements View.OnClickListener {
    final BhuFSExplorer explorer;

    ReturnButtonClickListener(BhuFSExplorer explorer) {
        this.explorer = explorer;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReturnToParent:
                explorer.goToParent();
                break;
            case R.id.btnReturnToRoot:
                explorer.goToRoot();
                break;
            default:
                break;
        }
    }
}
