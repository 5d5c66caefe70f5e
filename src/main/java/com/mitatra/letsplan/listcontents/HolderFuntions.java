/*
 * Offers the edit and delete actions for one plan through a bottom sheet. Edit opens NewPlan with
 * the plan id under "EDIT". Delete first asks for confirmation, then DeletePost sends the user's
 * LOGINID and the plan id to the server and, once a response arrives, passes the plan to
 * OptionsListener.onDelete. Only the one-argument constructor sets that listener, so with the
 * no-argument constructor the deletion is still sent but no caller is told.
 */
package com.mitatra.letsplan.listcontents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.Button;

import com.mitatra.letsplan.NewPlan;
import com.mitatra.letsplan.R;
import com.mitatra.letsplan.apptools.BottomSheetUI;
import com.mitatra.letsplan.apptools.SessionPrefs;
import com.mitatra.letsplan.apptools.ToServer;
import com.mitatra.letsplan.dataclasses.PlanData;

import java.util.HashMap;

public class HolderFuntions {

    /**
     * Receives onDelete after the server answers a deletion; it stays null with the no-argument
     * constructor, which is why it is checked before use.
     */
    OptionsListener optionsListener;

    public HolderFuntions() {
    }

    public HolderFuntions(OptionsListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    public interface OptionsListener {
        void onDelete(PlanData planData);

        void onEdit(PlanData planData);
    }


    /**
     * Builds the post_options_bs_sheet sheet and wires its two buttons to the planData and
     * activity passed here.
     */
    public void optionsSheet(PlanData planData, Activity activity) {
        try {

            BottomSheetUI.BottomSheetElements bse = new BottomSheetUI(activity).startBottomSheet(R.layout.post_options_bs_sheet);
            View parentView = bse.getParentView();
            BottomSheetDialog bottomSheetDialog = bse.getBottomSheetDialog();

            Button Edit = parentView.findViewById(R.id.EditPick);
            Button delete = parentView.findViewById(R.id.DeletePick);

            Edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                    activity.startActivity(new Intent(activity, NewPlan.class).putExtra("EDIT", planData.getPlanId()));
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The options sheet is dismissed first so that only the confirmation dialog is
                    // left on screen.
                    bottomSheetDialog.dismiss();
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);

                    AlertDialog dialog = alert.create();
                    dialog.setTitle("Delete");
                    dialog.setMessage("Are you sure you want to Delete?");

                    // Only this one button is added, so closing the dialog with back or an outside
                    // tap deletes nothing.
                    dialog.setButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DeletePost(planData, activity);
                        }

                    });
                    dialog.show();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Sends UID (the stored LOGINID) and OID (the plan id) to the delete endpoint. The callback
     * does not inspect the response text: whenever ToServer calls onResponse, the plan is reported
     * as deleted.
     */
    public void DeletePost(final PlanData planData, final Activity activity) {

        SessionPrefs sessionPrefs = new SessionPrefs(activity.getApplicationContext());

        HashMap<String, String> params = new HashMap<>();
        params.put("UID", sessionPrefs.GetStringData("LOGINID"));
        params.put("OID", planData.getPlanId());

        ToServer toServer = new ToServer(new ToServer.ServerResponse() {
            @Override
            public void onResponse(String response) {
                if (optionsListener != null) {
                    optionsListener.onDelete(planData);
                }
            }
        }, activity.getApplicationContext(), activity);
        toServer.DialougeDismiss();
        toServer.SendUpload(params, "https://server.example/LetsPlan/DelOffer.php");

    }
}
