/*
 * The app's main screen after login. A navigation drawer swaps fragments into the main content
 * area, and a toolbar carries the cart badge and a scan button. Tag and QR lookups go through
 * BaseScanNFCTag. The cart, vehicle and order are kept in the Preferences singleton, and login
 * data in LoginSession statics; most handlers reset or read these before picking a fragment.
 * Ambulant users start on orders with the service, invoice and scan entries hidden; other users
 * start on a screen chosen from intent extras and the stored vehicle and order.
 */
package com.solbevex.service.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.solbevex.service.R;
import com.solbevex.service.connections.request.NFCVehicleRequest;
import com.solbevex.service.custom.CustomAlert;
import com.solbevex.service.custom.CustomToolbar;
import com.solbevex.service.fragments.AboutFragment;
import com.solbevex.service.fragments.ComplaintsFragment;
import com.solbevex.service.fragments.ContactUsFragment;
import com.solbevex.service.fragments.InvoicesFragment;
import com.solbevex.service.fragments.NFCParentFragment;
import com.solbevex.service.fragments.OrdersFragment;
import com.solbevex.service.fragments.PendingOilChangingFragment;
import com.solbevex.service.fragments.PointsSubscribeFragment;
import com.solbevex.service.fragments.ProductsParentFragment;
import com.solbevex.service.fragments.ProfileFragment;
import com.solbevex.service.fragments.dialogs.BottomSheetFragmentAskOut;
import com.solbevex.service.fragments.dialogs.BottomSheetFragmentClearCache;
import com.solbevex.service.fragments.dialogs.BottomSheetFragmentLogOut;
import com.solbevex.service.helper.DialogHelper;
import com.solbevex.service.helper.Gdata;
import com.solbevex.service.helper.LocationPermission;
import com.solbevex.service.helper.Logging;
import com.solbevex.service.helper.LoginSession;
import com.solbevex.service.helper.Preferences;
import com.solbevex.service.helper.ScanType;
import com.solbevex.service.helper.Utils;
import com.solbevex.service.models.Cart;
import com.solbevex.service.models.UserInfo;
import com.solbevex.service.models.Vehicle;
import com.solbevex.service.nfc.BaseScanNFCTag;
import com.solbevex.service.services.LocationService;

import java.util.Objects;

public class MainActivity extends BaseScanNFCTag implements LocationPermission.OnLocationPermissionListener {
    private DrawerLayout drawerLayout;
    /**
     * Drawer rows and the points-subscribe row. initView hides several of them for ambulant users,
     * and openSelectService toggles menuOurService depending on whether a vehicle is stored.
     */
    private LinearLayout mLlPointSubscribe, menuOurService, menuSelectService, llNewOperation, menuCurrentOperations, menuOrders, menuInvoices, menuPointsSubscribe, menuComplaints, menuAbout, menuContactus, menuMyaccount, menuLogout, menu_clear;
    private ImageView main_cart_btn, menuBtn, mIvScanNFC;
    private BottomSheetFragmentClearCache newBottomSheetDialogFragment_cache;
    private TextView cart_num_val;
    private FrameLayout mFlCart;
    private LocationPermission mLocationPermission;
    private View mSearchView;
    private CardView mCvLogo;
    /**
     * Set from the stored UserInfo in userInfo(). initView, notifyCartCount and onBackPressed read
     * it, so it must be set before they branch on it.
     */
    private boolean mIsAmbulant;
    private CustomToolbar mToolbar;
    /**
     * Loaded in onCreate and reloaded in openSelectService. A non-null vehicle with a nonzero id
     * decides whether the scan button is shown again after drawer and back navigation.
     */
    private Vehicle mVehicle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only when the global flag is set; otherwise mLocationPermission stays null and
        // onRequestPermissionsResult skips it.
        if (Gdata.LOCATION_REQUIRE)
            allowPermissions();

        // Read before initView so the drawer and back handlers have a value even when the start
        // screen is not the service selection that reloads it.
        mVehicle = Preferences.getInstance().getVehicle();

        // Must run before clickListener, which sets listeners on the views that initView looks up.
        initView();

        clickListener();

        ((CustomAlert) findViewById(R.id.customAlert)).showAlertNotificationFragmentDialog(this);

        // Any stop_points value other than the string "0" hides the points-subscribe row.
        if (!LoginSession.stop_points.equals("0"))
            mLlPointSubscribe.setVisibility(View.GONE);

        cameraPermission();
    }

    private void initView() {
        // Loads the stored token into LoginSession.tokenUser, then builds the global authorization
        // header, for example "Bearer abc" for token "abc".
        LoginSession.getToken(MainActivity.this);
        Gdata.Authorization = "Bearer " + LoginSession.tokenUser;

        mToolbar = findViewById(R.id.toolbar);
        mCvLogo = findViewById(R.id.cvLogo);
        drawerLayout = findViewById(R.id.drawer_layout);
        menuBtn = findViewById(R.id.menu_btn);
        mFlCart = findViewById(R.id.flCart);
        main_cart_btn = findViewById(R.id.main_cart_btn);
        mIvScanNFC = findViewById(R.id.ivSanNFC);
        cart_num_val = findViewById(R.id.cart_num_val);
        llNewOperation = findViewById(R.id.llNewOperation);
        menuOurService = findViewById(R.id.llOurServices);
        menuSelectService = findViewById(R.id.menu_our_service);
        menuCurrentOperations = findViewById(R.id.menu_currentWashing);
        menuOrders = findViewById(R.id.menu_orders);
        menuInvoices = findViewById(R.id.menu_Invoices);
        menuPointsSubscribe = findViewById(R.id.menu_points_subscribe);
        menuComplaints = findViewById(R.id.menu_complaints);
        menuAbout = findViewById(R.id.menu_about);
        menuContactus = findViewById(R.id.menu_contactus);
        menuMyaccount = findViewById(R.id.menu_myaccount);
        menuLogout = findViewById(R.id.menu_logout);
        menu_clear = findViewById(R.id.menu_clear);
        mSearchView = findViewById(R.id.vSearchView);
        mLlPointSubscribe = findViewById(R.id.llPointSubscribe);
        ((TextView) findViewById(R.id.tvAppVersion)).setText(Preferences.getInstance().getVersionName());

        // The toggle's default indicator is disabled so the custom menu icon is shown. Its
        // navigation click opens the drawer if it is hidden and closes it if it is visible.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(actionBarDrawerToggle);

        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
        actionBarDrawerToggle.setHomeAsUpIndicator(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_icon, getTheme()));
        actionBarDrawerToggle.setToolbarNavigationClickListener(view -> {
            if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        // Must come before the branch below because it sets mIsAmbulant.
        userInfo();

        // Ambulant users open orders with isFromMain true, so a completed-order extra in the
        // launch intent is passed on. Creation, invoice and scan entries are hidden and the orders
        // row is forced visible.
        if (mIsAmbulant) {
            openOrders(true);
            llNewOperation.setVisibility(View.GONE);
            menuOurService.setVisibility(View.GONE);
            menuCurrentOperations.setVisibility(View.GONE);
            menuInvoices.setVisibility(View.GONE);
            mIvScanNFC.setVisibility(View.GONE);
            menuOrders.setVisibility(View.VISIBLE);
        } else {
            openVehicleOilStartFragment();
        }
    }

    private void userInfo() {
        TextView tvUserID = findViewById(R.id.tvUserID);
        TextView tvCenter = findViewById(R.id.tvCenter);
        TextView tvBranch = findViewById(R.id.tvBranch);

        UserInfo user = Preferences.getInstance().getUserInfo();

        mIsAmbulant = user.isAmbulant();

        // A user id of 0 is treated as unset, and the label keeps its layout text.
        if (user.getUserId() != 0)
            tvUserID.setText(getString(R.string.user_id).concat(" " + user.getUserId()));

        tvCenter.setText(user.getCentre());
        tvBranch.setText(user.getBranch());
    }

    /**
     * "mobile" opens the form for entry by phone, "qrcode" opens the QR scanning mode, and any
     * other value lets the user pick in a dialog.
     */
    private void checkPointsSubscribeType() {
        switch (LoginSession.enable_points_by) {
            case "mobile":
                openPointsSubscribeFragment(false);
                break;
            case "qrcode":
                openPointsSubscribeFragment(true);
                break;
            default:
                openChooseDialog();
        }
    }

    /**
     * The dialog is shown before its listeners are attached; each option opens the matching mode
     * and then dismisses the dialog.
     */
    private void openChooseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_points_subscribe, null, false);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();

        dialog.show();

        dialogView.findViewById(R.id.tvMobile).setOnClickListener(v -> {
            openPointsSubscribeFragment(false);
            dialog.dismiss();
        });

        dialogView.findViewById(R.id.tvQrCode).setOnClickListener(v -> {
            openPointsSubscribeFragment(true);
            dialog.dismiss();
        });
    }

    /**
     * Hides the drawer, scan button and logo, then passes the mode to the fragment under the
     * "scan_qrcode" argument.
     */
    private void openPointsSubscribeFragment(boolean isQr) {
        mToolbar.setTitle(R.string.points_subscribe);
        closeDrawer(false);

        PointsSubscribeFragment fragment = new PointsSubscribeFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("scan_qrcode", isQr);
        fragment.setArguments(bundle);

        replaceFragment(fragment);
    }

    /**
     * Launch extras are checked in a fixed order: "from_done" opens invoices, the pending key
     * opens pending work, the order key opens orders, and "to_nfc_cart" starts NFCActivity on top
     * without replacing a fragment here. With none of these, or on any exception, the
     * service-or-scan screen is chosen.
     */
    private void openVehicleOilStartFragment() {
        try {
            if (getIntent().getStringExtra("from_done") != null) {
                replaceFragment(new InvoicesFragment());
            } else if (getIntent().getStringExtra(Gdata.KEY_PENDING_OPEN) != null) {
                replaceFragment(new PendingOilChangingFragment());
            } else if (getIntent().getStringExtra(Gdata.KEY_ORDER_OPEN) != null) {
                openOrders(true);
            } else if (getIntent().getStringExtra("to_nfc_cart") != null) {
                startActivity(new Intent(this, NFCActivity.class));
            } else {
                openSelectService();
            }
        } catch (Exception e) {
            openSelectService();
        }
    }

    private void allowPermissions() {
        mLocationPermission = new LocationPermission(this);
        mLocationPermission.requestPermissions(this);
    }

    /**
     * Always hides the scan button. When hide is false the logo card is hidden too; logout and
     * clear cache pass true so the logo keeps its current visibility.
     */
    public void closeDrawer(boolean hide) {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        mIvScanNFC.setVisibility(View.GONE);

        if (!hide)
            mCvLogo.setVisibility(View.GONE);
    }

    private void clickListener() {
        // Resets the cart and vehicle, then restarts this activity and finishes the rest of the
        // task. With no stored vehicle and no extras, the new instance lands on the scan screen.
        mIvScanNFC.setOnClickListener(v -> {

            Preferences.getInstance().saveCart(new Cart());

            Preferences.getInstance().clearVehicle();

            startActivity(new Intent(this, MainActivity.class));

            finishAffinity();
        });

        menuBtn.setOnClickListener(v -> {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        // An empty cart shows an error sheet and records the message through addErrorMessage
        // instead of opening the cart.
        main_cart_btn.setOnClickListener(v -> {
            if (Preferences.getInstance().getCart().getProducts().isEmpty()) {
                DialogHelper.errorBottomSheetDialog(this, getString(R.string.cart_empty));
                addErrorMessage("Main", getString(R.string.cart_empty));
            } else {
                startActivity(new Intent(this, CartActivity.class));
            }
        });

        // Starts a fresh operation: empties the cart, clears the vehicle, refreshes the badge to
        // hidden and shows the scan screen.
        llNewOperation.setOnClickListener(v -> {
            closeDrawer(false);
            Preferences.getInstance().saveCart(new Cart());

            Preferences.getInstance().clearVehicle();

            notifyCartCount(false);

            mToolbar.setTitle(R.string.scan_nfc_tag);
            replaceFragment(new NFCParentFragment());
            mIvScanNFC.setVisibility(View.GONE);
            menuOurService.setVisibility(View.GONE);
        });

        // closeDrawer hid the scan button; it is shown again only if openSelectService just
        // reloaded a vehicle with a nonzero id.
        menuSelectService.setOnClickListener(v -> {
            closeDrawer(false);
            openSelectService();
            if (mVehicle != null && mVehicle.getId() != 0)
                mIvScanNFC.setVisibility(View.VISIBLE);
        });

        menuCurrentOperations.setOnClickListener(v -> {
            mToolbar.setTitle(R.string.currentwashing);
            closeDrawer(false);
            replaceFragment(new PendingOilChangingFragment());
        });

        // false means the plain orders list, ignoring any order extras in the launch intent.
        menuOrders.setOnClickListener(v -> openOrders(false));

        menuInvoices.setOnClickListener(v -> {
            mToolbar.setTitle(R.string.invoices);
            closeDrawer(false);
            replaceFragment(new InvoicesFragment());
        });

        menuPointsSubscribe.setOnClickListener(v -> checkPointsSubscribeType());

        menuComplaints.setOnClickListener(v -> {
            mToolbar.setTitle(R.string.Complaints);
            closeDrawer(false);
            replaceFragment(new ComplaintsFragment());
        });

        menuAbout.setOnClickListener(v -> {
            mToolbar.setTitle(R.string.aboutapp);
            closeDrawer(false);
            replaceFragment(new AboutFragment());
        });

        menuContactus.setOnClickListener(v -> {
            mToolbar.setTitle(R.string.contactus);
            closeDrawer(false);
            replaceFragment(new ContactUsFragment());
        });

        menuMyaccount.setOnClickListener(v -> {
            mToolbar.setTitle(R.string.myaccount);
            closeDrawer(false);
            mCvLogo.setVisibility(View.VISIBLE);
            replaceFragment(new ProfileFragment());
        });

        // Logout and clear cache show their bottom sheets under the same "bottomSheetDialog" tag.
        menuLogout.setOnClickListener(v -> {
            closeDrawer(true);
            BottomSheetFragmentLogOut newBottomSheetDialogFragment = new BottomSheetFragmentLogOut();
            newBottomSheetDialogFragment.show(getSupportFragmentManager(), "bottomSheetDialog");
        });

        menu_clear.setOnClickListener(v -> {
            closeDrawer(true);
            newBottomSheetDialogFragment_cache = new BottomSheetFragmentClearCache();
            newBottomSheetDialogFragment_cache.show(getSupportFragmentManager(), "bottomSheetDialog");
        });

    }

    /**
     * isFromMain true reads the launch intent. Only when the order-open extra equals
     * ORDER_COMPLETE are that extra and the order id passed to the fragment; otherwise, or when
     * isFromMain is false, an empty OrdersFragment is shown.
     */
    private void openOrders(boolean isFromMain) {
        mToolbar.setTitle(R.string.orders);
        closeDrawer(false);

        if (isFromMain) {
            String orderOpen = getIntent().getStringExtra(Gdata.KEY_ORDER_OPEN);
            String orderId = getIntent().getStringExtra(Gdata.KEY_ORDER);

            OrdersFragment fragment = new OrdersFragment();

            // Objects.equals tolerates a missing extra, so a null orderOpen simply takes the plain
            // branch.
            if (Objects.equals(orderOpen, Gdata.ORDER_COMPLETE)) {
                Bundle bundle = new Bundle();
                bundle.putString(Gdata.KEY_ORDER_OPEN, orderOpen);
                bundle.putString(Gdata.KEY_ORDER, orderId);
                fragment.setArguments(bundle);
                replaceFragment(fragment);
            } else {
                replaceFragment(fragment);
            }

        } else {
            replaceFragment(new OrdersFragment());
        }

    }

    /**
     * Product selection needs a stored vehicle with a nonzero id and no open order (order id "0").
     * Example: vehicle id 15 with order "0" opens products; vehicle id 15 with order "42", or
     * vehicle id 0, opens the scan screen with the scan button and services row hidden.
     */
    private void openSelectService() {
        mVehicle = Preferences.getInstance().getVehicle();
        String orderId = Preferences.getInstance().getOrder().getId();
        if (mVehicle != null && mVehicle.getId() != 0 && orderId.equals("0")) {
            mToolbar.setTitle(R.string.select_service);
            replaceFragment(new ProductsParentFragment());

            mIvScanNFC.setVisibility(View.VISIBLE);
            menuOurService.setVisibility(View.VISIBLE);
        } else {
            mToolbar.setTitle(R.string.scan_nfc_tag);
            replaceFragment(new NFCParentFragment());
            mIvScanNFC.setVisibility(View.GONE);
            menuOurService.setVisibility(View.GONE);
        }
    }

    /**
     * Every swap hides the search view, so a fragment that needs it must show it through
     * getSearchView. The transaction is skipped once the activity is destroyed.
     */
    private void replaceFragment(Fragment fragment) {
        mSearchView.setVisibility(View.INVISIBLE);
        if (!isDestroyed()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_content, fragment);
            transaction.commit();
        }
    }

    /**
     * On API 23 to 32, camera and storage read/write are requested together if any is missing. On
     * API 33 and later, media-images access is added to the set. Below 23 nothing is requested at
     * runtime. Request code 3 is used in both cases.
     */
    private void cameraPermission() {
        boolean permissionCameraDenied = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
        boolean permissionReadDenied = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        boolean permissionWriteDenied = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            if (permissionCameraDenied || permissionReadDenied || permissionWriteDenied) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            boolean permissionMediaImagesDenied = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED;

            if (permissionCameraDenied || permissionReadDenied || permissionWriteDenied || permissionMediaImagesDenied) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES}, 3);
            }

        }
    }

    /**
     * Back closes an open drawer first. On the home screen, or on the orders screen for ambulant
     * users, it asks to leave. Otherwise it returns ambulant users to orders and everyone else to
     * the service-or-scan screen, with the logo hidden and the scan button back if a vehicle is
     * stored.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if ((mIsAmbulant && Utils.showOrdersFragmentVisible(getSupportFragmentManager())) ||
                Utils.showHomeFragmentVisible(getSupportFragmentManager())) {
            BottomSheetFragmentAskOut newBottomSheetDialogFragment = new BottomSheetFragmentAskOut();
            newBottomSheetDialogFragment.show(getSupportFragmentManager(), "bottomSheetDialogOut");
        } else if (mIsAmbulant) {
            openOrders(false);
        } else {
            openSelectService();
            mCvLogo.setVisibility(View.GONE);
            if (mVehicle != null && mVehicle.getId() != 0)
                mIvScanNFC.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge each time the screen returns, since other screens such as
        // CartActivity may have changed the stored cart.
        notifyCartCount(false);
    }

    /**
     * The badge shows the number of stored products and is hidden when there are none. For
     * ambulant users the stored cart is then replaced with an empty one and the cart button
     * hidden, so openCart only takes effect for other users.
     */
    public void notifyCartCount(boolean openCart) {
        Cart cart = Preferences.getInstance().getCart();

        if (cart.getProducts().isEmpty()) {
            cart_num_val.setVisibility(View.GONE);
        } else {
            cart_num_val.setVisibility(View.VISIBLE);
            cart_num_val.setText(String.valueOf(cart.getProducts().size()));
        }

        if (mIsAmbulant) {
            Preferences.getInstance().saveCart(new Cart());
            mFlCart.setVisibility(View.GONE);
            menuOurService.setVisibility(View.GONE);
        } else {
            mFlCart.setVisibility(View.VISIBLE);
            if (openCart) {
                startActivity(new Intent(this, CartActivity.class));
            }
        }
    }

    /**
     * Lets hosted fragments reach the shared search view that replaceFragment hides.
     */
    public View getSearchView() {
        return mSearchView;
    }

    /**
     * Base-class callback after a tag check. An order id of "0" means no open order, so the user
     * goes to service selection; any other id opens OrderCartActivity.
     */
    @Override
    public void onCheckNFC() {
        String orderId = Preferences.getInstance().getOrder().getId();
        if (orderId.equals("0")) {
            openSelectService();
        } else {
            startActivity(new Intent(this, OrderCartActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a matching request code and result code are handled. The "qrCode" extra is then
        // looked up like a tag, using ScanType.QR.
        if (Gdata.SCAN_QR_REQUEST == requestCode && Gdata.SCAN_QR_RESULT == resultCode) {
            String qrCode = data.getStringExtra("qrCode");
            checkNFCTag(new NFCVehicleRequest(qrCode, ScanType.QR), null);
        }

    }

    /**
     * Every permission result, including the camera request, is forwarded with its request code to
     * the location helper when one was created.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mLocationPermission != null)
            mLocationPermission.onRequestPermissions(requestCode, grantResults, true);
    }

    /**
     * Location permission granted: starts LocationService through Utils.startService.
     */
    @Override
    public void onPermissionSuccess() {
        Intent service = new Intent(this, LocationService.class);
        Utils.startService(this, service);
    }

    @Override
    protected void onDestroy() {
        // Stops the location service before the activity is torn down.
        stopService(new Intent(this, LocationService.class));
        super.onDestroy();
    }

    @Override
    public void onPermissionFailed(boolean isDialog) {
        // Shows a toast and records the same message through addErrorMessage.
        Logging.toast(this, R.string.must_approve_permission);
        addErrorMessage("Main", getString(R.string.must_approve_permission));
    }

    /**
     * Gives the base class the view id R.id.fragment_scan_tag.
     */
    @Override
    public int tagLinearLayout() {
        return R.id.fragment_scan_tag;
    }

}
