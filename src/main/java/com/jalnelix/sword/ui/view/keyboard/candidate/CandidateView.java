/*
 * Hosts three candidate-bar panels inflated from R.layout.view_candidate: a tab row, the normal
 * candidate list and the association view. Each show method makes its panel VISIBLE and the other
 * two GONE, so after any of them exactly one panel shows. showCandidates switches to the normal
 * panel before passing it the preedit text and the Rime candidates. The getters hand out the
 * panels so callers can work with them directly.
 */
package com.jalnelix.sword.ui.view.keyboard.candidate;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.ime.Rime;
import com.jalnelix.sword.R;

import java.util.List;

/**
 * 微店候选栏的View，用于显示候选栏的文字
 */
public class CandidateView extends FrameLayout {

    private CandidateTabView tabView;
    private CandidateNormalView normalView;
    private CandidateAssociationView associationView;

    /**
     * Only a Context constructor is defined, so this view cannot be inflated from a layout file,
     * which needs the (Context, AttributeSet) form.
     */
    public CandidateView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_candidate, this);
        tabView = (CandidateTabView) findViewById(R.id.ime_candidate_tab_view);
        normalView = (CandidateNormalView) findViewById(R.id.ime_candidate_normal_view);
        associationView = (CandidateAssociationView) findViewById(R.id.ime_candidate_association_view);
    }


    public CandidateAssociationView getCandidateAssociationView() {
        return associationView;
    }

    public CandidateNormalView getCandidateNormalView() {
        return normalView;
    }

    public CandidateTabView getCandidateTabView() { return tabView; }

    /**
     * 获取真实的预输入内容
     *
     * @return 真实的输入串
     */
    public String getRealPreeditString() {
        // Delegates to the normal panel, so the result comes from it even while another panel is
        // showing.
        return normalView.getRealPreeditString();
    }

    /**
     * 重置候选栏界面
     */
    public void resetNormalView() {
        normalView.reset();
    }

    /**
     * 在候选栏显示候选词
     */
    public void showCandidates(String preedit, List<Rime.RimeCandidate> candidateList) {
        // The normal panel is made visible first, so the candidates are set on the panel that is
        // on screen.
        showNormalView();
        normalView.setCandidates(preedit, candidateList);
    }

    public void showTabView() {
        // A panel's visibility is written only when it differs from the target, and the same
        // pattern repeats in every show method.
        if (tabView.getVisibility() != View.VISIBLE) {
            tabView.setVisibility(View.VISIBLE);
        }
        if (normalView.getVisibility() != View.GONE) {
            normalView.setVisibility(View.GONE);
        }
        if (associationView.getVisibility() != View.GONE) {
            associationView.setVisibility(View.GONE);
        }
    }

    public void showNormalView() {
        if (tabView.getVisibility() != View.GONE) {
            tabView.setVisibility(View.GONE);
        }
        if (normalView.getVisibility() != View.VISIBLE) {
            normalView.setVisibility(View.VISIBLE);
        }
        if (associationView.getVisibility() != View.GONE) {
            associationView.setVisibility(View.GONE);
        }
    }

    public void showAssociationView() {
        if (tabView.getVisibility() != View.GONE) {
            tabView.setVisibility(View.GONE);
        }
        if (normalView.getVisibility() != View.GONE) {
            normalView.setVisibility(View.GONE);
        }
        if (associationView.getVisibility() != View.VISIBLE) {
            associationView.setVisibility(View.VISIBLE);
        }
    }

}
