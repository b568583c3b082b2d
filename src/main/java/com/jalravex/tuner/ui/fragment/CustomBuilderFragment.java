/*
 * Builds a guitar picture from stacked ImageViews, lets the user pick each part from a series of
 * option panels, and saves or shares the finished picture. onCreateView routes every button to
 * onClick, which either calls a part setter, moves between panels with changeConfig, or starts a
 * share action. Each part setter builds a drawable name from the shared bodyCode prefix plus a
 * style suffix, shows that image, and records a label; changeConfig reads those labels when it
 * reaches the share panel. Every share action first calls saveCustomBuild, which draws the
 * customBuild frame into a PNG in the public Pictures folder and returns its path, and then hands
 * that path to the matching share method. The setters and panel methods all call getView(), so
 * they work only after onCreateView has returned a view.
 */
package com.jalravex.tuner.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.jalravex.tuner.R;
import com.jalravex.tuner.util.NetworkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One onClick method serves every button in the layout, and it picks the action from the clicked
 * view's id.
 */
public class CustomBuilderFragment extends Fragment implements
        View.OnClickListener {

    /**
     * Set in onCreate from the application context. Being static, it is shared by every instance
     * and holds whatever value was assigned last.
     */
    private static Context context;
    /**
     * Replaced with a new instance on every click. Only the Facebook and Twitter cases ask it
     * whether the device is online.
     */
    private NetworkUtils network;

    /**
     * Prefix for every part drawable name, for example "d14" in "d14_pickguard_plain". It starts
     * as "d14", so parts can be chosen before any body is picked.
     */
    private String bodyCode = "d14";
    private String bodyFile = "d14_body_sitka_spruce";
    private String bodyLabel = "D14";

    /**
     * Suffix of the current wood drawable. setSunburst reads it when the sunburst is removed, so
     * it can redraw the plain wood body.
     */
    private String woodFile = "sitka_spruce";
    private String woodLabel = "Sitka Spruce";

    private String sunburstFile;
    /**
     * The label fields are only read when the share panel builds its details text. They do not
     * affect any image.
     */
    private String sunburstLabel = "None";

    private String fingerBoardFile = "d14_fingerboard_hex";
    private String fingerBoardLabel = "Hex";

    private String pickGuardFile = "d14_pickguard_plain";
    private String pickGuardLabel = "Plain";

    private String headStockFile = "d14_headstock_standard";
    private String headStockLabel = "Standard";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity, so it stays valid after the activity this
        // fragment was attached to is gone.
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the parent
        // itself.
        View v = inflater
                .inflate(R.layout.custom_builder_fragment, parent, false);
        // Every button registers this fragment as its listener. Adding a button takes both a line
        // here and a matching case in onClick, or its clicks do nothing.
        Button configNext = (Button) v.findViewById(R.id.configNext);
        configNext.setOnClickListener(this);
        Button configPrev = (Button) v.findViewById(R.id.configPrev);
        configPrev.setOnClickListener(this);
        ImageButton bodyM14 = (ImageButton) v.findViewById(R.id.bodyM14);
        bodyM14.setOnClickListener(this);
        ImageButton bodyD14 = (ImageButton) v.findViewById(R.id.bodyD14);
        bodyD14.setOnClickListener(this);
        ImageButton body00014 = (ImageButton) v.findViewById(R.id.body00014);
        body00014.setOnClickListener(this);
        ImageButton bodyOm14 = (ImageButton) v.findViewById(R.id.bodyOm14);
        bodyOm14.setOnClickListener(this);
        ImageButton woodItalianAlpine = (ImageButton) v.findViewById(R.id.woodItalianAlpine);
        woodItalianAlpine.setOnClickListener(this);
        ImageButton woodAdirondackSpruce = (ImageButton) v.findViewById(R.id.woodAdirondackSpruce);
        woodAdirondackSpruce.setOnClickListener(this);
        ImageButton woodEngelmannSpruce = (ImageButton) v.findViewById(R.id.woodEngelmannSpruce);
        woodEngelmannSpruce.setOnClickListener(this);
        ImageButton woodKoa = (ImageButton) v.findViewById(R.id.woodKoa);
        woodKoa.setOnClickListener(this);
        ImageButton woodMahogany = (ImageButton) v.findViewById(R.id.woodMahogany);
        woodMahogany.setOnClickListener(this);
        ImageButton woodSitkaSpruce = (ImageButton) v.findViewById(R.id.woodSitkaSpruce);
        woodSitkaSpruce.setOnClickListener(this);
        ImageButton sunburstAmberBurst = (ImageButton) v.findViewById(R.id.sunburstAmberBurst);
        sunburstAmberBurst.setOnClickListener(this);
        ImageButton sunburst1935sunburst = (ImageButton) v.findViewById(R.id.sunburst1935sunburst);
        sunburst1935sunburst.setOnClickListener(this);
        ImageButton sunburstVintageSunset = (ImageButton) v.findViewById(R.id.sunburstVintageSunset);
        sunburstVintageSunset.setOnClickListener(this);
        ImageButton sunburstNone = (ImageButton) v.findViewById(R.id.sunburstNone);
        sunburstNone.setOnClickListener(this);
        ImageButton pickguardFloral = (ImageButton) v.findViewById(R.id.pickguardFloral);
        pickguardFloral.setOnClickListener(this);
        ImageButton pickguardTreeoflife = (ImageButton) v.findViewById(R.id.pickguardTreeoflife);
        pickguardTreeoflife.setOnClickListener(this);
        ImageButton pickguardPlain = (ImageButton) v.findViewById(R.id.pickguardPlain);
        pickguardPlain.setOnClickListener(this);
        ImageButton fbTreeoflife = (ImageButton) v.findViewById(R.id.fbTreeoflife);
        fbTreeoflife.setOnClickListener(this);
        ImageButton fbHex = (ImageButton) v.findViewById(R.id.fbHex);
        fbHex.setOnClickListener(this);
        ImageButton fbSnowflake45 = (ImageButton) v.findViewById(R.id.fbSnowflake45);
        fbSnowflake45.setOnClickListener(this);
        ImageButton fbSnowflake42 = (ImageButton) v.findViewById(R.id.fbSnowflake42);
        fbSnowflake42.setOnClickListener(this);
        ImageButton fbDiamondsquare = (ImageButton) v.findViewById(R.id.fbDiamondsquare);
        fbDiamondsquare.setOnClickListener(this);
        ImageButton fbStyle28dots = (ImageButton) v.findViewById(R.id.fbStyle28dots);
        fbStyle28dots.setOnClickListener(this);
        ImageButton fbNomarkers = (ImageButton) v.findViewById(R.id.fbNomarkers);
        fbNomarkers.setOnClickListener(this);
        ImageButton headstockStandard = (ImageButton) v.findViewById(R.id.headstockStandard);
        headstockStandard.setOnClickListener(this);
        ImageButton headstockSlotted = (ImageButton) v.findViewById(R.id.headstockSlotted);
        headstockSlotted.setOnClickListener(this);
        ImageButton configShareEmail = (ImageButton) v.findViewById(R.id.configShareEmail);
        configShareEmail.setOnClickListener(this);
        ImageButton configShareTwitter = (ImageButton) v.findViewById(R.id.configShareTwitter);
        configShareTwitter.setOnClickListener(this);
        ImageButton configShareFacebook = (ImageButton) v.findViewById(R.id.configShareFacebook);
        configShareFacebook.setOnClickListener(this);
        ImageButton configSharePhoto = (ImageButton) v.findViewById(R.id.configSharePhoto);
        configSharePhoto.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        // Built from the activity's base context each time a button is pressed, before the switch
        // decides whether it is needed.
        network = new NetworkUtils(getActivity().getBaseContext());
        // An id with no case here falls through the switch without doing anything.
        switch (v.getId()) {

            case R.id.bodyM14:
                // The first argument is the prefix used for all later part names. The second is
                // the full body drawable, and the third is the label shown on the share panel.
                setBody("m14", "m14_body_sitka_spruce", "M14");
                break;

            case R.id.bodyD14:
                setBody("d14", "d14_body_sitka_spruce", "D14");
                break;

            case R.id.body00014:
                // The code "z14" is what the drawable names use, while "000-14" is only the label
                // shown to the user.
                setBody("z14", "z14_body_sitka_spruce", "000-14");
                break;

            case R.id.bodyOm14:
                setBody("om14", "om14_body_sitka_spruce", "OM14");
                break;

            // Each wood suffix is joined to the current prefix. With bodyCode "d14", Koa gives the
            // drawable "d14_body_koa".
            case R.id.woodItalianAlpine:
                setWood("italian_alpine_spruce", "Italian Alpine");
                break;

            case R.id.woodAdirondackSpruce:
                setWood("adirondack_spruce", "Adirondack Spruce");
                break;

            case R.id.woodEngelmannSpruce:
                setWood("engelmann_spruce", "Engelmann Spruce");
                break;

            case R.id.woodKoa:
                setWood("koa", "Koa");
                break;

            case R.id.woodMahogany:
                setWood("mahogany", "Mahogany");
                break;

            case R.id.woodSitkaSpruce:
                setWood("sitka_spruce", "Sitka Spruce");
                break;

            // "none" is the one value setSunburst treats specially: it redraws the wood body
            // instead of loading a sunburst drawable.
            case R.id.sunburstAmberBurst:
                setSunburst("amber", "Amber Burst");
                break;

            case R.id.sunburst1935sunburst:
                setSunburst("1935", "1935 Sunburst");
                break;

            case R.id.sunburstVintageSunset:
                setSunburst("vintage", "Vintage Sunset");
                break;

            case R.id.sunburstNone:
                setSunburst("none", "None");
                break;

            case R.id.pickguardFloral:
                setPickguard("floral", "Floral");
                break;

            case R.id.pickguardTreeoflife:
                setPickguard("treeoflife", "Tree of Life");
                break;

            case R.id.pickguardPlain:
                setPickguard("plain", "Plain");
                break;

            case R.id.fbTreeoflife:
                setFingerboard("treeoflife", "Tree of Life");
                break;

            case R.id.fbHex:
                setFingerboard("hex", "Hex");
                break;

            case R.id.fbSnowflake45:
                setFingerboard("snowflake45", "Snow Flake 45");
                break;

            case R.id.fbSnowflake42:
                setFingerboard("snowflake42", "Snow Flake 42");
                break;

            case R.id.fbDiamondsquare:
                setFingerboard("diamondsquare", "Diamond and Square");
                break;

            case R.id.fbStyle28dots:
                setFingerboard("style28", "Style 28 Dots");
                break;

            case R.id.fbNomarkers:
                setFingerboard("nomarkers", "No Markers");
                break;

            case R.id.headstockStandard:
                setHeadstock("standard", "Standard");
                break;

            case R.id.headstockSlotted:
                setHeadstock("slotted", "Slotted");
                break;

            // Email has no network check. The image is saved first, and a null path from a failed
            // save goes on to shareEmail.
            case R.id.configShareEmail:
                shareEmail(saveCustomBuild());
                break;

            case R.id.configShareFacebook:
                // Two checks run in order, network first and then whether the Facebook app package
                // is present. Either failure shows a short toast, and in that case nothing is
                // saved.
                if (network.isOnline()) {

                    boolean installed = appInstalledOrNot("com.facebook.katana");
                    if (installed) {
                        shareFacebook(saveCustomBuild());
                    } else {
                        Toast toast = Toast
                                .makeText(
                                        getActivity(),
                                        "The Facebook App is not installed, please install the application, and try again.",
                                        Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    Toast toast = Toast
                            .makeText(
                                    getActivity(),
                                    "No Internet Connection, please connect and try again.",
                                    Toast.LENGTH_SHORT);
                    toast.show();
                }

                break;

            case R.id.configShareTwitter:
                if (network.isOnline()) {
                    // The image is saved only after the network check passes. Whether a Twitter
                    // app is present is left to shareTwitter.
                    shareTwitter(saveCustomBuild());

                } else {
                    Toast toast = Toast
                            .makeText(
                                    getActivity(),
                                    "No Internet Connection, please connect and try again.",
                                    Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;

            case R.id.configSharePhoto:
                // Saving the picture is the whole action here. sharePhoto only shows a
                // confirmation once the save has produced a path.
                sharePhoto(saveCustomBuild());
                break;

            case R.id.configNext:
                changeConfig("next");
                break;

            case R.id.configPrev:
                changeConfig("prev");
                break;
        }
    }

    // Checks whether the given package is installed on the device
    private boolean appInstalledOrNot(String packageName) {
        PackageManager packageManager = getActivity().getPackageManager();
        boolean app_installed = false;
        try {
            // A missing package makes getPackageInfo throw NameNotFoundException. The returned
            // info is discarded, because only the absence of that exception matters.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Takes the full drawable name rather than building it, so the body always starts in its sitka
     * spruce image with no sunburst. Also sets bodyCode, which later part choices use as their name
     * prefix.
     */
    private void setBody(String code, String file, String label) {

        // This hides the sunburst view as well, so any sunburst chosen for the previous body
        // disappears with it.
        hideBodyViews();

        ImageView bodyImageView = (ImageView) getView().findViewById(R.id.body);
        // getIdentifier returns 0 when no drawable has the given name.
        int bodyImageID = getResources().getIdentifier(file, "drawable",
                getActivity().getPackageName());
        bodyImageView.setImageResource(bodyImageID);
        bodyImageView.setVisibility(View.VISIBLE);

        bodyCode = code;
        bodyLabel = label;
        bodyFile = file;
        // The fields are reset to match the image just shown, so a later setSunburst("none")
        // redraws sitka spruce for the new body. Pickguard, fingerboard and headstock images keep
        // the names built from the previous prefix until each is chosen again.
        woodFile = "sitka_spruce";
        woodLabel = "Sitka Spruce";
        sunburstLabel = "None";

    }

    private void setWood(String file, String label) {

        // The body and sunburst images share one spot. Hiding both first means only the image set
        // below is left visible, so the build has no sunburst any more.
        hideBodyViews();

        ImageView bodyImageView = (ImageView) getView().findViewById(R.id.body);

        // For example, bodyCode "om14" with file "mahogany" gives "om14_body_mahogany".
        String woodBodyFile = bodyCode + "_body_" + file;
        int woodImageID = getResources().getIdentifier(woodBodyFile,
                "drawable", getActivity().getPackageName());
        bodyImageView.setImageResource(woodImageID);
        bodyImageView.setVisibility(View.VISIBLE);

        woodLabel = label;
        woodFile = file;
        // Matches the sunburst view that was hidden above, so the share details do not list a
        // sunburst that is no longer drawn.
        sunburstLabel = "None";

    }

    private void setSunburst(String file, String label) {

        // Both views are hidden first. Each branch below then makes exactly one of them visible
        // again.
        hideBodyViews();

        ImageView sunburstImageView = (ImageView) getView().findViewById(
                R.id.sunburst);

        // With a sunburst chosen, only the sunburst view is shown and the body view stays hidden,
        // so the sunburst drawable takes the body's place. The wood label and file are kept for
        // the "none" case.
        if (file != "none") {
            // Set sunburst component

            String sunburstFile = bodyCode + "_sunburst_" + file;
            // For example, bodyCode "d14" with "amber" looks up "d14_sunburst_amber".
            int sunburstImageID = getResources().getIdentifier(sunburstFile,
                    "drawable", getActivity().getPackageName());
            sunburstImageView.setImageResource(sunburstImageID);
            sunburstImageView.setVisibility(View.VISIBLE);

            sunburstLabel = label;

        } else {

            // Hide sunburst component
            sunburstImageView.setVisibility(View.INVISIBLE);

            // Show the set wood type for the body
            ImageView bodyImageView = (ImageView) getView().findViewById(
                    R.id.body);
            // Uses the wood stored by setWood or setBody, so removing a sunburst brings back the
            // last chosen wood rather than a default.
            String woodBodyFile = bodyCode + "_body_" + woodFile;
            int woodImageID = getResources().getIdentifier(woodBodyFile,
                    "drawable", getActivity().getPackageName());
            bodyImageView.setImageResource(woodImageID);
            bodyImageView.setVisibility(View.VISIBLE);

            sunburstLabel = label;
            // Only this branch writes the field. It marks that no sunburst drawable is in use.
            sunburstFile = "";

        }

    }

    /**
     * Pickguard, fingerboard and headstock each have their own ImageView layered over the body.
     * These setters replace only their own view and leave the body views untouched.
     */
    private void setPickguard(String file, String label) {

        ImageView pickguardImageView = (ImageView) getView().findViewById(R.id.pickguard);
        // For example, bodyCode "om14" with "floral" gives "om14_pickguard_floral".
        String pickguardFile = bodyCode + "_pickguard_" + file;
        int pickguardImageID = getResources().getIdentifier(pickguardFile, "drawable",
                getActivity().getPackageName());
        pickguardImageView.setImageResource(pickguardImageID);
        pickguardImageView.setVisibility(View.VISIBLE);
        pickGuardLabel = label;
        pickGuardFile = file;

    }

    private void setFingerboard(String file, String label) {

        ImageView fingerboardImageView = (ImageView) getView().findViewById(R.id.fingerboard);
        // For example, bodyCode "m14" with "snowflake45" gives "m14_fingerboard_snowflake45".
        String fingerboardFile = bodyCode + "_fingerboard_" + file;
        int fingerboardFileImageID = getResources().getIdentifier(fingerboardFile, "drawable",
                getActivity().getPackageName());
        fingerboardImageView.setImageResource(fingerboardFileImageID);
        fingerboardImageView.setVisibility(View.VISIBLE);

        fingerBoardLabel = label;
        fingerBoardFile = file;

    }

    private void setHeadstock(String file, String label) {
        
        ImageView headstockImageView = (ImageView) getView().findViewById(R.id.headstock);
        // For example, bodyCode "d14" with "slotted" gives "d14_headstock_slotted".
        String headstockFile = bodyCode + "_headstock_" + file;
        int headstockFileImageID = getResources().getIdentifier(headstockFile, "drawable",
                getActivity().getPackageName());
        headstockImageView.setImageResource(headstockFileImageID);
        headstockImageView.setVisibility(View.VISIBLE);

        headStockLabel = label;
        headStockFile = file;
    }

    /**
     * Clears the shared body and sunburst spot so that the caller decides which of the two ends up
     * visible.
     */
    private void hideBodyViews() {
        ImageView bodyImageView = (ImageView) getView().findViewById(R.id.body);
        bodyImageView.setVisibility(View.INVISIBLE);
        ImageView sunburstImageView = (ImageView) getView().findViewById(R.id.sunburst);
        sunburstImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides all seven option panels and the share button frame. changeConfig calls it before
     * showing the one panel it wants.
     */
    private void hideScrollViews() {
        ScrollView bodyScrollView = (ScrollView) getView().findViewById(R.id.bodyScroll);
        ScrollView woodScrollView = (ScrollView) getView().findViewById(R.id.woodScroll);
        ScrollView sunburstScrollView = (ScrollView) getView().findViewById(R.id.sunburstScroll);
        ScrollView pickguardScrollView = (ScrollView) getView().findViewById(R.id.pickguardScroll);
        ScrollView fingerBoardScrollView = (ScrollView) getView().findViewById(R.id.fingerBoardScroll);
        ScrollView headstockScrollView = (ScrollView) getView().findViewById(R.id.headstockScroll);
        ScrollView shareScrollView = (ScrollView) getView().findViewById(R.id.shareScroll);
        FrameLayout shareButtonsLayout = (FrameLayout) getView().findViewById(R.id.shareButtons);

        bodyScrollView.setVisibility(View.INVISIBLE);
        woodScrollView.setVisibility(View.INVISIBLE);
        sunburstScrollView.setVisibility(View.INVISIBLE);
        pickguardScrollView.setVisibility(View.INVISIBLE);
        fingerBoardScrollView.setVisibility(View.INVISIBLE);
        headstockScrollView.setVisibility(View.INVISIBLE);
        shareScrollView.setVisibility(View.INVISIBLE);
        shareButtonsLayout.setVisibility(View.INVISIBLE);

    }

    /**
     * Moves to the next or previous option panel and wraps around at both ends. The current index
     * is kept in the tag of the title image.
     */
    private void changeConfig(String direction) {
        ImageView configTitleImageView = (ImageView) getView().findViewById(R.id.configTitle);

        ScrollView bodyScrollView = (ScrollView) getView().findViewById(R.id.bodyScroll);
        ScrollView woodScrollView = (ScrollView) getView().findViewById(R.id.woodScroll);
        ScrollView sunburstScrollView = (ScrollView) getView().findViewById(R.id.sunburstScroll);
        ScrollView pickguardScrollView = (ScrollView) getView().findViewById(R.id.pickguardScroll);
        ScrollView fingerBoardScrollView = (ScrollView) getView().findViewById(R.id.fingerBoardScroll);
        ScrollView headstockScrollView = (ScrollView) getView().findViewById(R.id.headstockScroll);
        ScrollView shareScrollView = (ScrollView) getView().findViewById(R.id.shareScroll);
        FrameLayout shareButtonsLayout = (FrameLayout) getView().findViewById(R.id.shareButtons);

        // toString lets both a string tag from the layout and the Integer stored by setTag at the
        // end of this method parse the same way.
        String tag = configTitleImageView.getTag().toString();
        String[] configOptions = getResources().getStringArray(
                R.array.config_options);
        Integer co = Integer.parseInt(tag);

        // With a seven-entry config_options array, "next" from index 6 wraps to 0, and "prev" from
        // 0 wraps to 6. Any other direction string leaves the index unchanged and redraws the same
        // panel.
        if (direction == "next") {
            if (co < configOptions.length - 1) {
                co = co + 1;
            } else {
                co = 0;
            }
        } else if (direction == "prev") {
            if (co == 0) {
                co = configOptions.length - 1;
            } else {
                co = co - 1;
            }
        }
        // Every panel is hidden before the switch shows one, so exactly one panel is visible when
        // the index is 0 to 6.
        hideScrollViews();
        // Indexes 0 to 6 map to body, wood, sunburst, pickguard, fingerboard, headstock and share.
        // An index outside that range shows no panel, but the title below is still looked up.
        switch (co) {
            case 0:
                bodyScrollView.setVisibility(View.VISIBLE);
                break;
            case 1:
                woodScrollView.setVisibility(View.VISIBLE);
                break;
            case 2:
                sunburstScrollView.setVisibility(View.VISIBLE);
                break;
            case 3:
                pickguardScrollView.setVisibility(View.VISIBLE);
                break;
            case 4:
                fingerBoardScrollView.setVisibility(View.VISIBLE);
                break;
            case 5:
                headstockScrollView.setVisibility(View.VISIBLE);
                break;
            case 6:
                shareScrollView.setVisibility(View.VISIBLE);
                shareButtonsLayout.setVisibility(View.VISIBLE);

                //On share screen load set details
                TextView customBuildDetailsView = (TextView) getView().findViewById(R.id.customBuildDetails);
                // The text is rebuilt from the label fields each time the share panel opens, so it
                // reflects choices made since the last visit.
                String customBuildDetails = "Body: " + bodyLabel + "\n" +
                        "Wood: " + woodLabel + "\n" +
                        "Sunburst: " + sunburstLabel + "\n" +
                        "Pickguard: " + pickGuardLabel + "\n" +
                        "Fingerboard: " + fingerBoardLabel + "\n" +
                        "Headstock: " + headStockLabel;
                customBuildDetailsView.setText(customBuildDetails);
                break;
        }

        // The title drawable name comes from the array entry at the new index, for example
        // "config_title_" followed by entry 2 for the sunburst panel.
        String configTitleFile = "config_title_" + configOptions[co];
        int configTitleImageID = getResources().getIdentifier(configTitleFile,
                "drawable", getActivity().getPackageName());
        configTitleImageView.setImageResource(configTitleImageID);

        // Stores the new index as an Integer for the next call to read.
        configTitleImageView.setTag(co);
    }

    private File getOutputMediaFile() {
        // Day, month, four-digit year, an underscore, then the 24-hour hour and minute. Two saves
        // within the same minute get the same name, and the second overwrites the first.
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
        final String mImageName = "MartinTunerCustomBuild_" + timeStamp + ".png";
        File mediaFile;
        // The Pictures directory is not created here. If it does not exist, FileOutputStream fails
        // and saveImage returns null.
        mediaFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + File.separator + mImageName);
        return mediaFile;
    }

    /**
     * Write failures are logged and give null. Only a written file is passed to the media scanner
     * and its path returned.
     */
    private String saveImage(Bitmap image) {

        File pictureFile = getOutputMediaFile();

        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            // PNG is lossless, so Bitmap.compress ignores the quality argument of 90.
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d("File not found: ", e.getMessage());
            return null;
        } catch (IOException e) {
            Log.d("Error accessing file: ", e.getMessage());
            return null;
        }

        // This runs only when the write succeeded, so the gallery is never asked to scan a missing
        // file.
        galleryAddPic(pictureFile.getAbsolutePath());

        return pictureFile.getAbsolutePath();

    }

    // Tell the media scanner about the file so Gallery can display it
    private void galleryAddPic(String photoPath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(photoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    /**
     * Captures the customBuild frame as it is drawn on screen and saves it as a PNG. Returns the
     * absolute file path, or null when the file cannot be written or anything in the capture or
     * save throws; the error dialog is shown in that last case.
     */
    private String saveCustomBuild() {
        // Stays null if anything before the save throws.
        String imagePath = null;

        try {

            FrameLayout customBuildView = (FrameLayout) getView().findViewById(R.id.customBuild);
            FrameLayout shareButtonsView = (FrameLayout) getView().findViewById(R.id.shareButtons);
            FrameLayout customNextPrevBtnsView = (FrameLayout) getView().findViewById(R.id.customNextPrevBtns);
            // The navigation and share buttons are hidden during the draw so that, where they lie
            // inside customBuild, they are left out of the bitmap. They are shown again right
            // after the save.
            customNextPrevBtnsView.setVisibility(View.INVISIBLE);
            shareButtonsView.setVisibility(View.INVISIBLE);

            // Uses the frame's laid-out size. A zero width or height makes createBitmap throw,
            // which lands in the catch below. RGB_565 has no alpha channel, so the saved image is
            // opaque.
            Bitmap customBuildImage = Bitmap.createBitmap(customBuildView.getWidth(), customBuildView.getHeight(), Bitmap.Config.RGB_565);

            Canvas c = new Canvas(customBuildImage);
            // draw renders the frame and its visible children in their current state onto the
            // bitmap, with no new layout pass.
            customBuildView.draw(c);

            // A write failure inside saveImage is logged there and returns null without throwing,
            // so that case shows no dialog.
            imagePath = saveImage(customBuildImage);

            customNextPrevBtnsView.setVisibility(View.VISIBLE);
            shareButtonsView.setVisibility(View.VISIBLE);

        } catch (Throwable e) {

            // Any Throwable, including errors, is reported with this dialog, and the method then
            // returns the current imagePath.
            new AlertDialog.Builder(getActivity())
                    .setTitle("Sorry, something went wrong.")
                    .setMessage(
                            "There was an issue saving your custom Martin image to your Photo Gallery . Please try again.")
                    .setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();

        }

        return imagePath;
        
    }

    /**
     * Sends the saved PNG to any app that accepts ACTION_SEND with image/png, through a system
     * chooser. Any exception, including one caused by a null path, shows the error dialog instead.
     */
    private void shareEmail(String attachement) {
        try {

            String EMAIL_BODY = "This custom Martin was created using the new Martin Tools app. "
                    +
                    "Download the app to build your own custom model and get " +
                    "exclusive Martin tools including a tuner, ear trainer, pro-tips and more. ";
            Uri customBuildUri = null;
            final Intent emailIntent = new Intent(
                    android.content.Intent.ACTION_SEND);

            // Get the file path
            customBuildUri = Uri.parse(attachement);

            File f = new File(customBuildUri.toString());
            customBuildUri = Uri.fromFile(f);

            // set the type to a PNG image
            emailIntent.setType("image/png");

            // The recipient and CC arrays each hold one empty string, so the mail app opens with
            // no address filled in.
            String[] to = {""};
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
            String[] cc = {""};

            // The subject of the email
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    "Build you're own Martin guitar");

            // carbon copy the email
            emailIntent.putExtra(android.content.Intent.EXTRA_CC, cc);

            // The body of the email
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                    EMAIL_BODY);

            // Attach the Image which has been saved to device
            emailIntent.putExtra(Intent.EXTRA_STREAM, customBuildUri);
            // FLAG_ACTIVITY_NEW_TASK starts the chosen app in its own task. The grant flags apply
            // to Uris carried by the intent.
            emailIntent
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(Intent.createChooser(emailIntent,
                    "Email you're Martin guitar"));
        } catch (Throwable e) {

            new AlertDialog.Builder(getActivity())
                    .setTitle("Sorry, something went wrong.")
                    .setMessage(
                            "There was an issue attaching your custom Martin to an email. Please try again.")
                    .setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        }

    }

    /**
     * Offers the saved image only to apps whose package or activity name contains "twitter",
     * through a chooser built from one targeted intent per match.
     */
    private void shareTwitter(String attachement) {
        try {

            String EMAIL_BODY = "Check out my new custom Martin. " +
                    "Download the app to build your own custom model " +
                    "and get the exclusive Martin tuner.";
            Uri customBuildUri = null;

            // Get the file Uri
            customBuildUri = Uri.fromFile(new File(attachement));

            // One intent is built per matching activity, each pinned to its package with
            // setPackage.
            final List<Intent> shareIntents = new ArrayList<Intent>();
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            // Asks which activities accept ACTION_SEND with any image type, which is the pool the
            // loop filters.
            final List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
            // If no app handles image sends at all, nothing is started and no message appears.
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    final Intent targetedShare = new Intent(
                            android.content.Intent.ACTION_SEND);
                    targetedShare.setType("image/*");
                    // The match is case-insensitive on both the package name and the activity
                    // class name.
                    if (info.activityInfo.packageName.toLowerCase().contains(
                            "twitter")
                            || info.activityInfo.name.toLowerCase().contains(
                            "twitter")) {
                        targetedShare.putExtra(Intent.EXTRA_SUBJECT,
                                "Build you're own Martin guitar");
                        targetedShare.putExtra(Intent.EXTRA_TEXT,
                                EMAIL_BODY);
                        targetedShare.putExtra(Intent.EXTRA_STREAM,
                                customBuildUri);
                        targetedShare
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        targetedShare.setPackage(info.activityInfo.packageName);
                        shareIntents.add(targetedShare);
                    }
                }
                // The first match becomes the chooser's main intent and the rest go in
                // EXTRA_INITIAL_INTENTS. If no activity matched, the list is empty, remove(0)
                // throws IndexOutOfBoundsException, and the catch below shows the dialog.
                Intent chooserIntent = Intent.createChooser(shareIntents.remove(0),
                        "Select app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        shareIntents.toArray(new Parcelable[] {}));
                startActivity(chooserIntent);
            }

        } catch (Throwable e) {

            new AlertDialog.Builder(getActivity())
                    .setTitle("Sorry, something went wrong.")
                    .setMessage(
                            "There was an issue sending your custom Martin to Twitter. Make sure you have the Twitter app installed and please try again.")
                    .setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        }

    }

    /**
     * Shares through the Facebook SDK's ShareDialog, passing a bitmap decoded from the saved file.
     * onClick has already checked the network and the installed app before this runs.
     */
    private void shareFacebook(String attachment) {
        try {

            Toast toast = Toast
                    .makeText(
                            getActivity(),
                            "Please wait, while we send your custom build to Facebook",
                            Toast.LENGTH_SHORT);
            toast.show();

            // The stored value is a plain absolute path, so getPath returns it unchanged for
            // BitmapFactory.
            Uri customBuildUri = Uri.parse(attachment);
            String filePath = customBuildUri.getPath();

            // decodeFile returns null when the file cannot be decoded, and the SDK builders then
            // receive a null bitmap.
            Bitmap image = BitmapFactory.decodeFile(filePath);
            SharePhoto photo = new SharePhoto.Builder().setBitmap(image)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo).build();
            // The dialog is tied to the hosting activity, which the SDK uses to present the share
            // screen.
            ShareDialog shareDialog = new ShareDialog(getActivity());
            shareDialog.show(content);
        } catch (Throwable e) {

            new AlertDialog.Builder(getActivity())
                    .setTitle("Sorry, something went wrong.")
                    .setMessage(
                            "There was an issue sending your custom Martin to Facebook. Make sure you have the Facebook app installed and please try again.")
                    .setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        }
    }

    /**
     * Only confirms a save that saveCustomBuild has already done. Failures were handled there,
     * either logged or shown in its dialog.
     */
    private void sharePhoto(String attachement) {
        // A null path means the save failed, so no confirmation is shown.
        if (attachement == null) return;
        new AlertDialog.Builder(getActivity())
                .setTitle("Custom Martin Photo Saved")
                .setMessage(
                        "A photo of your custom Martin has been saved to your photo gallery.")
                .setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();

    }

}
