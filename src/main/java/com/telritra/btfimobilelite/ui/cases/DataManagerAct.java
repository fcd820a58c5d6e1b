/*
 * Lists the busy test cases from BhuMobileService in a left panel and the records of the chosen
 * case in a right panel, and lets the user check records per case, then delete or export them.
 * Each case id maps to one lazily created CaseSelectionModel field, and these five fields are the
 * selection state that counting, select-all, deleting and exporting all read. Loading, deleting
 * and exporting are started on separate thread objects, while view changes are driven by
 * handleMessage when handler messages arrive. initData must find the views and compute the widths
 * before initViews wires listeners, and the first case load starts only on the first window focus.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.ui.ext.CaseListAdapter;
import com.telritra.btfimobilelite.ui.ext.CaseSelectionModel;
import com.telritra.btfimobilelite.ui.ext.StatementsAdapter;
import com.telritra.btfimobilelite.ui.ext.scrolllayout.ScreenState;
import com.telritra.btfimobilelite.util.DialogHelper;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.StoragePaths;
import com.telritra.btfimobilelite.util.ToastUtil;
import com.telritra.btfimobilelite.webportal.BaseCase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataManagerAct extends BaseActivity {
    
    /**
     * Handler message codes for panel, list and selection updates; handleMessage switches on
     * these, so each must stay distinct from every other code here, including the export and
     * delete codes below.
     */
    private static final int MSG_COLLAPSE_LEFT_PARENT = 204;
    private static final int MSG_UPDATE_CASE_LIST = 205;
    private static final int MSG_UPDATE_DETAIL_LIST = 206;
    private static final int MSG_UPDATE_SELECTION_COUNT = 202;
    private static final int MSG_ENABLE_TRANSFER_BTN = 203;
    
    /**
     * Export results use 0 and -1, which sit apart from the 2xx and 3xx codes used by the other
     * messages.
     */
    private static final int MSG_NOTICE_EXPORT_SUCC = 0;
    private static final int MSG_NOTICE_EXPORT_FAIL = -1;
    
    /**
     * Package-private so code outside this class in the package can post export progress; SET_MAX
     * carries the total as an Integer in msg.obj.
     */
    static final int MSG_NOTICE_EXPORT_PROGRESS_SET_MAX = 302;
    static final int MSG_NOTICE_EXPORT_PROGRESS = 301;
    
    static final int MSG_NOTICE_DELETE_SUCC = 207;
    
    private BhuMobileService mobileService;
    
    CheckBox selectAllCheckBox;
    private Button transferButton;
    private Button deleteButton;
    Button exportButton;
    private View statementsLayout;
    
    private TextView recordCountText;
    private ImageView noRecordImage;
    CheckBox detailSelectAll;
    private View leftPanel;
    /**
     * Panel widths in pixels, filled by computeLayoutWidths; slideDistance is how far the right
     * panel shifts when the left panel expands.
     */
    private float collapsedLeftWidth;
    private float expandedLeftWidth;
    View rightPanel;
    float rightWidth;
    float slideDistance;
    
    private View detailLayout;
    
    private ListView caseListView;
    private ListView detailListView;
    
    /**
     * Cleared on the first focus gain so the case data is loaded only once per activity instance.
     */
    private boolean firstFocus = true;
    
    /**
     * caseStatements holds the listed cases, and caseSelected holds one checked-record count per
     * case at the same index; both lists are handed to CaseListAdapter.
     */
    private List caseStatements;
    private List caseSelected;
    
    CaseListAdapter caseAdapter;
    StatementsAdapter detailAdapter;
    
    /**
     * True while the left panel is widened; the case adapter shows titles only in this state.
     */
    public boolean isExpanded = false;
    
    private TextView exportRecordText;
    Dialog exportDialog;
    Dialog deleteDialog;
    private View exportView;
    
    /**
     * The section whose records are shown in the detail list; the five sections below are created
     * once per case id and reused afterwards.
     */
    CaseSelectionModel selectedSection;
    CaseSelectionModel pingSection;
    CaseSelectionModel ftpSection;
    CaseSelectionModel portalSection;
    CaseSelectionModel coverageSection;
    CaseSelectionModel httpSection;
    /**
     * Progress counters for the export dialog text "done/total"; both are reset to 0 when an
     * export succeeds or fails.
     */
    private int exportTotal;
    private int exportDone;
    
    /**
     * The dialog is built only on the first call; later calls return the cached dialog and ignore
     * the view argument, so the first view passed stays its content.
     */
    private Dialog buildDialog(View view) {
        if (exportDialog == null) {
            exportDialog = new Dialog(this, R.style.dialog);
            exportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Neither the back key nor an outside touch closes it, so it stays up until
            // dismissExportDialog runs or the cancel listener acts.
            exportDialog.setCancelable(false);
            exportDialog.setCanceledOnTouchOutside(false);
            exportDialog.setContentView(view);
            exportDialog.setOnDismissListener(new DataManagerDismissListener(this));
            WindowManager.LayoutParams localLayoutParams = exportDialog.getWindow().getAttributes();
            // Width is the screen width less 50 px and height a fixed 80 px; for a 1020 px screen
            // that gives a 970 by 80 window.
            localLayoutParams.width = ScreenState.screenWidth - 50;
            localLayoutParams.height = 80;
            exportDialog.getWindow().setAttributes(localLayoutParams);
        }
        return exportDialog;
    }
    
    /**
     * Maps a case id to its section: 257 ping, 258 ftp, 259 http, 261 portal, 769 coverage; any
     * other id yields null, which updateDetailView shows as an empty detail list.
     */
    private CaseSelectionModel getSection(BaseCase baseCase) {

        switch (baseCase.getCaseId()) {
        
        case 257:
            return getPingSection(baseCase);
        case 258:
            return getFtpSection(baseCase);
        case 259:
            return getHttpSection(baseCase);
        case 261:
            return getPortalSection(baseCase);
        case 769:
            return getCoverageSection(baseCase);
        default:
            return null;
        
        }
        
    }
    
    /**
     * exportRecordText is set only when getExportView first inflates the dialog view, so before
     * that this does nothing.
     */
    private void setRecordText(String msg) {
        if (exportRecordText != null) {
            exportRecordText.setText(msg);
        }
    }
    
    /**
     * Appends this case's checked count to caseSelected and reports whether the case counts as
     * fully checked for the top select-all box. A missing section or one with null items appends 0
     * and counts as checked only when the case's retry count is 0; a section with no items counts
     * as checked; otherwise it is checked only if every item is checked.
     */
    private boolean checkSection(CaseSelectionModel section, BaseCase baseCase) {
        if (section == null || section.getItems() == null) {
            caseSelected.add(0);
            if (baseCase.getRetryCount() > 0) return false;
            return true;
        }
        
        caseSelected.add(section.getCheckedCount());
        int i = section.getItemCount();
        if (i > 0) {
            return section.isAllChecked();
        } else {
            return true;
        }
        
    }
    
    /**
     * Creates the ping section from the first case passed in and reuses it afterwards; the ftp,
     * portal, http and coverage getters follow the same pattern.
     */
    private CaseSelectionModel getPingSection(BaseCase baseCase) {
        if (pingSection == null) {
            pingSection = new CaseSelectionModel(baseCase);
        }
        return pingSection;
    }
    
    /**
     * Fades the view from full to half opacity over 250 ms, then back to full opacity after a 250
     * ms offset.
     */
    private void animateView(View v) {
        AlphaAnimation anim1 = new AlphaAnimation(1.0f, 0.5f);
        AlphaAnimation anim2 = new AlphaAnimation(0.5f, 1.0f);
        anim1.setDuration(250);
        anim2.setDuration(250);
        anim2.setStartOffset(250);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(anim1);
        set.addAnimation(anim2);
        set.setDuration(500);
        v.startAnimation(anim1);
        v.startAnimation(anim2);
    }
    
    /**
     * Collects checked records keyed by the same case ids getSection uses. Sections that were
     * never created, or that have nothing checked, are left out of the map. The query itself runs
     * on DataManagerExportThread, off the UI thread.
     */
    private void exportStatements(String dir) {
        Logger.log("DataManagerAct", "<File: DataManagerAct  Func: exportStatements> path : " + dir);
        Map locals = new HashMap<Object, Object>();
        if (pingSection != null) {
            List localList1 = pingSection.getCheckedRecords();
            if (localList1.size() > 0) {
                locals.put(257, localList1);
            }
        }
        
        if (ftpSection != null) {
            List localList2 = ftpSection.getCheckedRecords();
            if (localList2.size() > 0) {
                locals.put(258, localList2);
            }
        }
        
        if (portalSection != null) {
            List localList3 = portalSection.getCheckedRecords();
            if (localList3.size() > 0) {
                locals.put(261, localList3);
            }
        }
        
        if (coverageSection != null) {
            List localList4 = coverageSection.getCheckedRecords();
            if (localList4.size() > 0) {
                locals.put(769, localList4);
            }
        }
        
        if (httpSection != null) {
            List localList5 = httpSection.getCheckedRecords();
            if (localList5.size() > 0) {
                locals.put(259, localList5);
            }
        }
        
        // The map may be empty if every checked list is empty; the thread receives it as is.
        new DataManagerExportThread(this, locals, dir).start();
    }
    
    private CaseSelectionModel getFtpSection(BaseCase baseCase) {
        if (ftpSection == null) {
            ftpSection = new CaseSelectionModel(baseCase);
        }
        return ftpSection;
    }
    
    private CaseSelectionModel getPortalSection(BaseCase baseCase) {
        if (portalSection == null) {
            portalSection = new CaseSelectionModel(baseCase);
        }
        return portalSection;
    }
    
    private CaseSelectionModel getHttpSection(BaseCase baseCase) {
        if (httpSection == null) {
            httpSection = new CaseSelectionModel(baseCase);
        }
        return httpSection;
    }
    
    private CaseSelectionModel getCoverageSection(BaseCase baseCase) {
        if (coverageSection == null) {
            coverageSection = new CaseSelectionModel(baseCase);
        }
        return coverageSection;
    }
    
    /**
     * Inflates the export view on first use, then shows the dialog built around it.
     */
    private void showExportDialog() {
        this.buildDialog(this.getExportView()).show();
    }
    
    /**
     * Checks for null and for the showing state so it can be called from both export result
     * messages without failing when no dialog is up.
     */
    private void dismissExportDialog() {
        if (exportDialog != null && exportDialog.isShowing()) {
            exportDialog.dismiss();
        }
    }
    
    private View getExportView() {
        // Inflated once; the cancel button listener and exportRecordText are bound only here.
        if (exportView == null) {
            exportView = LayoutInflater.from(this).inflate(R.layout.dialog_export_layout, null);
            Button cancel = (Button) (this.exportView.findViewById(R.id.export_cancel));
            this.exportRecordText = (TextView) (this.exportView.findViewById(R.id.export_record));
            cancel.setOnClickListener(new DataManagerExportCancelClickListener(this));
            
        }
        return exportView;
    }
    
    /**
     * Built on first use with the delete warning text; cancel and confirm go to their own
     * listeners.
     */
    private Dialog getDeleteDialog() {
        if (deleteDialog == null) {
            View local1 = LayoutInflater.from(this).inflate(R.layout.dialog_home_warn, null);
            TextView localTextView = ((TextView) local1.findViewById(R.id.home_dialog_info));
            localTextView.setText(this.getString(R.string.data_manager_delete_warnning));
            Button localButton1 = ((Button) local1.findViewById(R.id.warn_cancel));
            Button localButton = ((Button) local1.findViewById(R.id.warn_confirm));
            localButton1.setOnClickListener(new DataManagerDialogDismissClickListener(this));
            localButton.setOnClickListener(new DataManagerDialogConfirmClickListener(this));
            this.deleteDialog = new Dialog(this, R.style.dialog);
            this.deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Unlike the export dialog, the back key closes this one, though an outside touch does
            // not.
            this.deleteDialog.setCancelable(true);
            this.deleteDialog.setCanceledOnTouchOutside(false);
            this.deleteDialog.setContentView(local1);
            WindowManager.LayoutParams localLayoutParams = this.deleteDialog.getWindow().getAttributes();
            localLayoutParams.width = (ScreenState.screenWidth - 50);
            // Height is a third of the screen; a 1920 px tall screen gives 640 px.
            localLayoutParams.height = (ScreenState.screenHeight / 3);
            this.deleteDialog.getWindow().setAttributes(localLayoutParams);
        }
        return deleteDialog;
    }
    
    /**
     * True if any created section has at least one checked record; sections never created count as
     * having none.
     */
    private boolean hasSelectedRecords() {
        
        return (pingSection != null && pingSection.hasChecked()) ||
                (ftpSection != null && ftpSection.hasChecked()) ||
                (portalSection != null && portalSection.hasChecked()) ||
                (coverageSection != null && coverageSection.hasChecked()) ||
                (httpSection != null && httpSection.hasChecked());
    }
    
    /**
     * Shows a non-cancelable wait dialog and starts DataManagerStopThread; MSG_NOTICE_DELETE_SUCC
     * in handleMessage dismisses that wait dialog and refreshes counts and the detail view.
     */
    final void deleteSelected() {
        DialogHelper.showWaitDialog(this, getString(R.string.please_wait), false);
        new DataManagerStopThread(this).start();
    }
    
    /**
     * Checks every record in every section that has items and puts those sections in edit mode;
     * sections with null or no items are skipped.
     */
    final void restoreSelection() {
        BaseCase baseCase;
        CaseSelectionModel sectionModel = null;
        Iterator iterator = caseStatements.iterator();
        while (iterator.hasNext()) {
            baseCase = (BaseCase) iterator.next();
            switch (baseCase.getCaseId()) {
            case 257:
                sectionModel = getPingSection(baseCase);
                break;
            case 258:
                sectionModel = getFtpSection(baseCase);
                break;
            case 259:
                sectionModel = getHttpSection(baseCase);
                break;
            case 261:
                sectionModel = getPortalSection(baseCase);
                break;
            case 769:
                sectionModel = getCoverageSection(baseCase);
                break;
            
            default:
                break;
            }
            
            // A null section or one with null or no items is left unchanged.
            if (sectionModel == null || sectionModel.getItems() == null || sectionModel.getItems().size() <= 0)
                continue;
            sectionModel.selectAll();
            sectionModel.editMode = true;
        }
        // The detail select-all box is ticked only when the section on screen has items.
        if (selectedSection != null && selectedSection.getItemCount() > 0) {
            detailSelectAll.setChecked(true);
        }
        // Only the detail list is refreshed here; the per-case counts are recomputed by
        // updateSelectedCount.
        this.detailAdapter.notifyDataSetChanged();
    }
    
    /**
     * Unchecks every record and leaves edit mode in each created section, then unticks the detail
     * box and refreshes the detail list.
     */
    final void clearSelection() {
        if (pingSection != null) {
            pingSection.deselectAll();
            pingSection.editMode = false;
        }
        if (ftpSection != null) {
            ftpSection.deselectAll();
            ftpSection.editMode = false;
        }
        if (portalSection != null) {
            portalSection.deselectAll();
            portalSection.editMode = false;
        }
        if (coverageSection != null) {
            coverageSection.deselectAll();
            coverageSection.editMode = false;
        }
        if (httpSection != null) {
            httpSection.deselectAll();
            httpSection.editMode = false;
        }
        detailSelectAll.setChecked(false);
        this.detailAdapter.notifyDataSetChanged();
    }
    
    /**
     * Example for a 1020 px wide screen: expanded left about 570, collapsed left about 354.8,
     * right panel about 665.2, slide distance about 215.2. This must run before initPanels, which
     * sizes the panels from these fields.
     */
    private void computeLayoutWidths() {
        // expandedLeftWidth and collapsedLeftWidth are fixed fractions of the screen width;
        // rightWidth is what remains beside the collapsed panel.
        int screenW = ScreenState.screenWidth;
        this.expandedLeftWidth = (float) (screenW * 0.5588235f);
        this.collapsedLeftWidth = (float) (screenW * 0.3478261f);
        this.rightWidth = screenW - collapsedLeftWidth;
        this.slideDistance = expandedLeftWidth - collapsedLeftWidth;
    }
    
    /**
     * Starts the left panel at its collapsed width and places the right panel at a left margin
     * equal to that width, so the two panels together fill the screen width.
     */
    private void initPanels() {
        this.statementsLayout = (View) this.findViewById(R.id.statements_layout_case);
        this.transferButton = ((Button) statementsLayout.findViewById(R.id.case_transfer_btn));
        this.leftPanel = this.statementsLayout.findViewById(R.id.case_left);
        this.rightPanel = this.statementsLayout.findViewById(R.id.case_right);
        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams((int) this.collapsedLeftWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.leftPanel.setLayoutParams(localLayoutParams);
        localLayoutParams = new RelativeLayout.LayoutParams((int) this.rightWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        localLayoutParams.leftMargin = ((int) this.collapsedLeftWidth);
        this.rightPanel.setLayoutParams(localLayoutParams);
        this.transferButton.setOnClickListener(new DataManagerModeClickListener(this));
        this.caseListView = ((ListView) statementsLayout.findViewById(R.id.statements_mode_case_lv));
        // New empty lists are created here and shared with CaseListAdapter, so the code below adds
        // and clears them in place rather than replacing them.
        this.caseStatements = new ArrayList();
        this.caseSelected = new ArrayList();
        this.caseAdapter = new CaseListAdapter(this, this.caseStatements, caseSelected);
        this.caseListView.setAdapter(this.caseAdapter);
        // The custom list selector is applied only above API level 10.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            this.caseListView.setSelector(R.drawable.list_view_selector);
        }
        this.detailLayout = statementsLayout.findViewById(R.id.statements_mode_case_frammelayout);
        this.recordCountText = ((TextView) this.detailLayout
                .findViewById(R.id.statements_case_params_title_record_count));
        this.detailSelectAll = ((CheckBox) this.detailLayout
                .findViewById(R.id.statements_case_params_record_select_or_not));
        this.noRecordImage = ((ImageView) this.detailLayout.findViewById(R.id.case_no_record_iv));
        this.detailListView = ((ListView) this.detailLayout.findViewById(R.id.case_params_lv));
        this.detailAdapter = new StatementsAdapter(this);
        this.detailListView.setAdapter(this.detailAdapter);
        
        this.detailSelectAll.setOnClickListener(new DataManagerCheckClickListener(this));
    }
    
    /**
     * Shows a non-cancelable wait dialog and starts LoadCaseDataThread.
     */
    private void loadCaseData() {
        DialogHelper.showWaitDialog(this, getString(R.string.please_wait), false);
        new LoadCaseDataThread(this).start();
    }
    
    /**
     * Adds only cases whose isBusy is true, each with a starting count of 0 in caseSelected so
     * both lists stay index-aligned; does nothing when the service instance is null.
     */
    final void loadCases() {
        if (mobileService != null) {
            BaseCase baseCase;
            Iterator iterator = mobileService.getCaseList().iterator();
            while (iterator.hasNext()) {
                baseCase = (BaseCase) iterator.next();
                if (!baseCase.isBusy()) continue;
                this.caseStatements.add(baseCase);
                this.caseSelected.add(0);
            }
            // The adapter refresh is left to handleMessage through MSG_UPDATE_CASE_LIST instead of
            // being done here.
            this.handler.sendEmptyMessage(MSG_UPDATE_CASE_LIST);
        }
    }
    
    /**
     * Picks the section for the case the adapter reports as selected, then has handleMessage
     * redraw the detail view through MSG_UPDATE_DETAIL_LIST.
     */
    final void loadDetail() {
        this.selectedSection = getSection(this.caseAdapter.getSelectedCase());
        this.handler.sendEmptyMessage(MSG_UPDATE_DETAIL_LIST);
    }
    
    /**
     * Slides the right panel by slideDistance and widens the left panel at once; setFillAfter
     * keeps the right panel at its moved position after the 300 ms animation.
     */
    final void expandLeftPanel() {
        TranslateAnimation animation = new TranslateAnimation(0.0F, this.slideDistance, 0.0F, 0.0F);
        animation.setDuration(300L);
        animation.setFillAfter(true);
        animation.setAnimationListener(new DataManagerSlideRightAnimListener(this));
        this.rightPanel.startAnimation(animation);
        this.isExpanded = true;
        this.animateView(this.transferButton);
        this.animateView(this.caseListView);
        // The transfer button stays disabled for 300 ms, the length of the slide, and
        // MSG_ENABLE_TRANSFER_BTN turns it back on.
        this.transferButton.setEnabled(false);
        this.handler.sendEmptyMessageDelayed(MSG_ENABLE_TRANSFER_BTN, 300L);
        RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) this.leftPanel.getLayoutParams();
        parms.width = ((int) this.expandedLeftWidth);
        this.leftPanel.setLayoutParams(parms);
        this.caseAdapter.setShowTitle(this.isExpanded);
        this.caseAdapter.notifyDataSetChanged();
    }
    
    /**
     * Rebuilds caseSelected from scratch, one entry per listed case in list order, then decides
     * whether the top select-all box is ticked.
     */
    final void updateSelectedCount() {
        Logger.d("DataManagerAct",
                "<File: DataManagerAct  Func: updateSelectedCount>  updateSelectedCount.");
        this.caseSelected.clear();
        BaseCase baseCase;
        // Case types with no listed case keep true, so they never block select-all. Example: ping
        // with 3 of 3 checked and ftp with 1 of 2 checked gives caseSelected [3, 1], ftpChecked
        // false, and the box unticked.
        boolean pingChecked = true;
        boolean ftpChecked = true;
        boolean portalChecked = true;
        boolean httpChecked = true;
        boolean coverageChecked = true;
        Iterator iterator = this.caseStatements.iterator();
        while (iterator.hasNext()) {
            baseCase = (BaseCase) iterator.next();
            switch (baseCase.getCaseId()) {
            case 257:
                pingChecked = checkSection(pingSection, baseCase);
                break;
            case 258:
                ftpChecked = checkSection(ftpSection, baseCase);
                break;
            case 259:
                httpChecked = checkSection(httpSection, baseCase);
                break;
            case 261:
                portalChecked = checkSection(portalSection, baseCase);
                break;
            case 769:
                coverageChecked = checkSection(coverageSection, baseCase);
                break;
            default:
                // Case ids with no section still get a 0 entry so caseSelected stays aligned with
                // caseStatements.
                caseSelected.add(0);
                break;
            }
            
        }
        
        if (pingChecked && ftpChecked && portalChecked && httpChecked && coverageChecked) {
            selectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
        }
        // Each flag is true only if its section exists and has no items, so this untick applies
        // only when all five sections were created and are all empty.
        boolean pingEmpty = pingSection != null && pingSection.getItemCount() == 0;
        boolean ftpEmpty = ftpSection != null && ftpSection.getItemCount() == 0;
        boolean portalEmpty = portalSection != null && portalSection.getItemCount() == 0;
        boolean coverageEmpty = coverageSection != null && coverageSection.getItemCount() == 0;
        boolean httpEmpty = httpSection != null && httpSection.getItemCount() == 0;
        if (pingEmpty && ftpEmpty && portalEmpty && httpEmpty && coverageEmpty) {
            selectAllCheckBox.setChecked(false);
        }
        this.caseAdapter.notifyDataSetChanged();
    }
    
    /**
     * Binds the detail select-all box to the shown section. An empty or missing section disables the box,
     * hides the list and shows the no-record image with a count of "0".
     */
    private void updateDetailView() {
        if (this.selectedSection != null) {
            this.selectedSection.setCheckBox(this.detailSelectAll);
            this.detailSelectAll.setChecked(this.selectedSection.editMode);
        }
        if (this.selectedSection == null || this.selectedSection.getItems() == null || this.selectedSection.getItemCount() == 0) {
            this.detailSelectAll.setChecked(false);
            this.detailSelectAll.setEnabled(false);
            this.detailListView.setVisibility(View.INVISIBLE);
            this.noRecordImage.setVisibility(View.VISIBLE);
            recordCountText.setText("0");
            return;
        }
        this.detailSelectAll.setEnabled(true);
        this.detailListView.setVisibility(View.VISIBLE);
        this.noRecordImage.setVisibility(View.GONE);
        this.detailAdapter.setDataSource(this.selectedSection);
        this.detailAdapter.notifyDataSetChanged();
        recordCountText.setText(this.selectedSection.getItems().size() + "");
    }
    
    /**
     * Depends on the buttons, list and check box found in initData and initPanels; any of them
     * still null would fail here.
     */
    @Override
    protected void initViews() {
        this.deleteButton.setOnClickListener(this);
        this.exportButton.setOnClickListener(this);
        this.caseListView.setOnItemClickListener(new DataManagerItemClickListener(this));
        this.selectAllCheckBox.setOnClickListener(new DataManagerToggleClickListener(this));
    }
    
    @Override
    protected void initData(Bundle savedInstanceState) {
        Logger.log("DataManagerAct", "<File: DataManagerAct  Func: initial> initial enter.");
        // The layout must be set before the findViewById calls below.
        this.setContentView(R.layout.activity_data_manager);
        
        this.mobileService = BhuMobileService.getInstance();
        this.selectAllCheckBox = ((CheckBox) this.findViewById(R.id.data_manager_select_all));
        this.deleteButton = ((Button) this.findViewById(R.id.data_manager_delete));
        this.exportButton = ((Button) this.findViewById(R.id.data_manager_export_statements));
        // Widths must be computed before initPanels sizes the panels from them.
        this.computeLayoutWidths();
        this.initPanels();
    }
    
    /**
     * Shows a non-cancelable wait dialog and starts LoadCaseDetailThread; MSG_UPDATE_DETAIL_LIST
     * dismisses that dialog.
     */
    public void reloadCases() {
        DialogHelper.showWaitDialog(this, getString(R.string.please_wait), false);
        new LoadCaseDetailThread(this).start();
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        
        case MSG_ENABLE_TRANSFER_BTN:
            this.transferButton.setEnabled(true);
            break;
        
        case MSG_NOTICE_EXPORT_SUCC:
            exportDone = 0;
            exportTotal = 0;
            dismissExportDialog();
            // On success the export dialog closes and StatementsInfoAct opens with the custom
            // enter and exit animations.
            this.startActivity(new Intent(this, StatementsInfoAct.class));
            this.overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
            break;
        case MSG_NOTICE_EXPORT_FAIL:
            exportDone = 0;
            exportTotal = 0;
            dismissExportDialog();
            ToastUtil.showToast(DataManagerAct.this, DataManagerAct.this.getString(R.string.statements_export_failure),
                    Toast.LENGTH_SHORT);
            break;
        
        case MSG_UPDATE_CASE_LIST:
            Logger.log("DataManagerAct",
                    "<File: DataManagerAct  Func: handleMessage> handleMessage MSG_UPDATE_CASE_LIST.");
            this.caseAdapter.notifyDataSetChanged();
            break;
        
        // Collapses the left panel first if it is expanded, so the detail list is shown beside the
        // narrow case list.
        case MSG_UPDATE_DETAIL_LIST:
            Logger.log("DataManagerAct",
                    "<File: DataManagerAct  Func: handleMessage> handleMessage MSG_UPDATE_DETAIL_LIST.");
            DialogHelper.dismissWaitDialog();
            if (DataManagerAct.this.isExpanded) {
                DataManagerAct.this.collapseLeftPanel();
            }
            this.updateDetailView();
            break;
        
        case MSG_UPDATE_SELECTION_COUNT:
            this.updateSelectedCount();
            break;
        
        // Sent 500 ms after collapseLeftPanel starts its 300 ms slide; the left panel shrinks back
        // to its collapsed width only here, after the slide has finished.
        case MSG_COLLAPSE_LEFT_PARENT:
            RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) this.leftPanel
                    .getLayoutParams();
            localLayoutParams.width = ((int) this.collapsedLeftWidth);
            this.leftPanel.setLayoutParams(localLayoutParams);
            this.transferButton.setEnabled(true);
            this.caseAdapter.setShowTitle(this.isExpanded);
            this.caseAdapter.notifyDataSetChanged();
            break;
        
        case MSG_NOTICE_EXPORT_PROGRESS_SET_MAX:
            // The total arrives as an Integer in msg.obj; a missing or non-Integer obj would fail
            // on the cast.
            exportTotal = (Integer) msg.obj;
            break;
        
        case MSG_NOTICE_EXPORT_PROGRESS:
            // Each progress message counts one more item; with a total of 10, the third message
            // shows "3/10".
            exportDone++;
            String info = exportDone + "/" + exportTotal;
            Logger.d("DataManagerAct", info);
            setRecordText(info);
            break;
        
        // The delete result refreshes the per-case counts and the detail view for the section on
        // screen.
        case MSG_NOTICE_DELETE_SUCC:
            DialogHelper.dismissWaitDialog();
            this.updateSelectedCount();
            this.updateDetailView();
            break;
        }
        return false;
    }
    
    @Override
    public void onClick(View v) {
        // Both delete and export show a toast and stop early when no record is checked in any
        // section.
        switch (v.getId()) {
        case R.id.data_manager_delete:
            if (!hasSelectedRecords()) {
                ToastUtil.showToast(this, R.string.statements_not_select_record, Toast.LENGTH_SHORT);
                return;
            }
            this.getDeleteDialog().show();
            break;
        case R.id.data_manager_export_statements:
            if (!hasSelectedRecords()) {
                ToastUtil.showToast(this, R.string.statements_not_select_record, Toast.LENGTH_SHORT);
                return;
            }
            // The export dialog is shown before the export starts, so progress text has a view to
            // write to.
            showExportDialog();
            exportStatements(StoragePaths.statementsDir);
            // The export button is disabled once an export has started.
            v.setEnabled(false);
            break;
        }
    }
    
    /**
     * Reverses the expand slide; the transfer button stays disabled until MSG_COLLAPSE_LEFT_PARENT
     * restores the left width 500 ms later.
     */
    public void collapseLeftPanel() {
        TranslateAnimation animation = new TranslateAnimation(0.0F, -this.slideDistance, 0.0F, 0.0F);
        animation.setDuration(300L);
        animation.setFillAfter(true);
        animation.setAnimationListener(new DataManagerSlideLeftAnimListener(this));
        this.rightPanel.startAnimation(animation);
        this.isExpanded = false;
        this.animateView(this.transferButton);
        this.animateView(this.caseListView);
        this.transferButton.setEnabled(false);
        this.handler.sendEmptyMessageDelayed(MSG_COLLAPSE_LEFT_PARENT, 500L);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.log("DataManagerAct",
                "<File: DataManagerAct  Func: onWindowFocusChanged> onWindowFocusChanged enter.");
        // Loading waits for the first focus gain; clearing firstFocus first keeps later focus
        // changes from loading again.
        if (firstFocus && hasFocus) {
            firstFocus = false;
            loadCaseData();
        }
    }
    
}
