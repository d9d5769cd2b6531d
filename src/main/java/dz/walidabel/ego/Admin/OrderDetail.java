/*
 * Shows one order passed in the intent under "order" and lets the admin accept or refuse it. Both
 * buttons show a non-cancelable progress dialog, add a notification document for the order's user
 * in Firestore, and then call deleteOrder. deleteOrder removes the receipt from Storage and the
 * order's entries under "Orders" and under the user's node in "Orders Users", matching them by
 * Tamp, and then closes the activity. reviewDialog and uid are kept in fields because
 * deleteOrder's nested callbacks still need them after onCreate has returned. Tapping the user
 * name loads that user's Firestore document and opens UserDetail with a Usert built from it.
 */
package dz.walidabel.ego.Admin;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import dz.walidabel.ego.Order;
import dz.walidabel.ego.R;
import dz.walidabel.ego.Usert;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OrderDetail extends AppCompatActivity {

    /**
     * Read once in onCreate; its uid, Tamp, name, total and type are the keys and text for every
     * view and every database write below.
     */
    private Order order;
    private FirebaseFirestore db;
    /**
     * Realtime Database roots: ordersRef holds all orders flat, while usersOrdersRef is split by
     * user uid, so deleteOrder has to clear the order from both.
     */
    private DatabaseReference ordersRef, usersOrdersRef;
    private ImageView image;
    /**
     * Assigned by whichever button was tapped and dismissed from deleteOrder's callbacks, so it
     * must be set before deleteOrder is called.
     */
    private AlertDialog reviewDialog;
    private Usert user;
    /**
     * Copy of the order's uid, used by deleteOrder to reach the per-user subtree.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        // The caller must put an Order Parcelable under this key, as Orders does; without it,
        // order is null and the next use of it throws.
        order = getIntent().getParcelableExtra("order");
        ordersRef = FirebaseDatabase.getInstance().getReference("Orders");
        usersOrdersRef = FirebaseDatabase.getInstance().getReference("Orders Users");
        db = FirebaseFirestore.getInstance();
        TextView orderName = findViewById(R.id.detailOrderName);
        TextView orderPrice = findViewById(R.id.detailOrderPrice);
        TextView orderTemp = findViewById(R.id.detailOrderTemp);
        TextView orderUserName = findViewById(R.id.detailOrderUserName);
        TextView orderAdress = findViewById(R.id.detailOrderaddress);
        TextView orderPassword = findViewById(R.id.detailOrderPassword);
        CircleImageView orderPaymentMethode = findViewById(R.id.detailOrderType);
        ImageView orderImage = findViewById(R.id.detailOrderImage);
        TextView refuser = findViewById(R.id.detailOrderRefuser);
        TextView accepter = findViewById(R.id.detailOrderAccepter);
        TextView orderAccountType = findViewById(R.id.detailOrderAccountType);
        // The type string picks the icon. Netflix orders also hide the address, password and
        // account type fields, which that type does not show. Any other type leaves the layout's
        // default image.
        switch (order.getType()) {
            case "Pubg":
                orderPaymentMethode.setImageResource(R.drawable.pubg);
                break;
            case "Free Fire":
                orderPaymentMethode.setImageResource(R.drawable.freefire);
                break;
            case "Netflix":
                orderPaymentMethode.setImageResource(R.drawable.netflix);
                orderAdress.setVisibility(View.GONE);
                orderPassword.setVisibility(View.GONE);
                orderAccountType.setVisibility(View.GONE);
                break;

        }
        orderName.setText(order.getName());
        orderPrice.setText(order.getTotal());
        orderAccountType.setText(order.getAccountType());
        // Tamp holds epoch milliseconds as a decimal string, so parseLong throws on any other
        // content; the pattern gives day/month/year with a 12-hour clock and an AM/PM marker in
        // the device locale.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(Long.parseLong(order.getTamp()));
        orderTemp.setText(DateFormat.format("dd/MM/yyyy hh:mm aa", calendar).toString());
        orderAdress.setText(order.getAdress());
        orderPassword.setText(order.getPassword());
        uid = order.getUid();
        Picasso.with(getApplicationContext()).load(order.getUri()).into(orderImage);


        // Each tap shows a blocking dialog and registers a listener. The dialog closes only when
        // that listener fires with a user or with an error.
        orderUserName.setOnClickListener(v -> {
            View dialogView = LayoutInflater.from(OrderDetail.this).inflate(R.layout.login_dialog, null);
            TextView text = dialogView.findViewById(R.id.alertMessage);
            text.setText("معلومات المستخدم..");
            AlertDialog mDialog = new AlertDialog.Builder(OrderDetail.this).setCancelable(false).setView(dialogView).create();
            mDialog.show();
            // Registering with the activity makes Firestore detach the listener when the activity
            // stops. Until then, every later change to the user document fires it again and opens
            // UserDetail again.
            db.collection("Users").document(order.getUid()).addSnapshotListener(OrderDetail.this, new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                    try {
                        // A null snapshot makes getString throw; the catch turns that into a toast
                        // and closes the dialog.
                        user = new Usert(documentSnapshot.getString("Uid")
                                , documentSnapshot.getString("Name")
                                , documentSnapshot.getString("Email")
                                , documentSnapshot.getString("Phone")
                                , documentSnapshot.getString("Nbrt"));
                        Intent intent = new Intent(OrderDetail.this, UserDetail.class);
                        intent.putExtra("User", user);
                        mDialog.dismiss();
                        startActivity(intent);
                    } catch (Exception ex) {
                        mDialog.dismiss();
                        Toast.makeText(OrderDetail.this, "Error : " + ex.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        });

        // The notification write and deleteOrder run at the same time, and neither waits for the
        // other; the activity closes once deleteOrder's second query returns, even if the
        // notification write is still pending.
        refuser.setOnClickListener(v -> {
            View dialogView = LayoutInflater.from(OrderDetail.this).inflate(R.layout.login_dialog, null);
            TextView text = dialogView.findViewById(R.id.alertMessage);
            text.setText("جاري المعاينة.. ");
            reviewDialog = new AlertDialog.Builder(OrderDetail.this).setCancelable(false).setView(dialogView).create();
            reviewDialog.show();
            // sendNotification compares against this exact string to pick the refusal body, so the
            // two texts must stay identical.
            sendNotification("لقد تم رفض طلبك لحجز ");
            deleteOrder(order.getTamp());
        });
        accepter.setOnClickListener(v -> {
            View dialogView = LayoutInflater.from(OrderDetail.this).inflate(R.layout.login_dialog, null);
            TextView text = dialogView.findViewById(R.id.alertMessage);
            text.setText("جاري المعاينة.. ");
            reviewDialog = new AlertDialog.Builder(OrderDetail.this).setCancelable(false).setView(dialogView).create();
            reviewDialog.show();
            // Any string other than the refusal text gets the acceptance body, which includes the
            // price.
            sendNotification("لقد تم قبول طلبك لحجز ");
            deleteOrder(order.getTamp());
        });
    }

    /**
     * The steps run in a fixed order: receipt deletion in "Recus", then the Orders query, then the
     * per-user query, and only then the dismiss, toast and finish. Each step starts from the
     * previous one's callback. The removeValue calls are not awaited, so finish can run before
     * they complete.
     */
    private void deleteOrder(String tamp) {
        StorageReference reference = FirebaseStorage.getInstance().getReference("Recus")
                .child(tamp);

        // The order is removed even when its receipt is already gone.
        reference.delete().addOnCompleteListener(task -> {
            // Tamp is the only key linking the receipt, the global order and the user's copy.
            // Every child with an equal Tamp is removed, including duplicates.
            ordersRef.orderByChild("Tamp").equalTo(tamp).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        snapshot.getRef().removeValue();
                    }
                    // Nested inside the first callback so the user's copy is looked up only after
                    // the global query has returned.
                    usersOrdersRef.child(uid).orderByChild("Tamp").equalTo(tamp).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                snapshot.getRef().removeValue();
                            }
                            // Only the success path finishes the activity; both onCancelled
                            // branches close the dialog but keep the screen open, so the admin can
                            // tap again.
                            reviewDialog.dismiss();
                            Toast.makeText(OrderDetail.this, "تمت المعاينة بنجاح", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            reviewDialog.dismiss();
                            Toast.makeText(OrderDetail.this, "Error : " + databaseError.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    reviewDialog.dismiss();
                    Toast.makeText(OrderDetail.this, "Error : " + databaseError.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        });


    }

    private void sendNotification(String message) {
        String body;
        if (message.equals("لقد تم رفض طلبك لحجز ")) {
            body = message + order.getName() + "\n" + "يمكنك إعادة الحجز في وقت لاحق.";

        } else {
            body = message + order.getName() + "بسعر " + order.getTotal() + "سيتم تنفيذ طلبك في أقرب وقت.";
        }

        Map<String, Object> infos = new HashMap<>();
        // The current time is stored as a string, the same form as Tamp elsewhere.
        infos.put("Tamp", "" + System.currentTimeMillis());
        infos.put("Type", order.getType());
        infos.put("Title", order.getName());
        infos.put("Body", body);

        db.collection("Notifications")
                .document(order.getUid())
                .collection("Notifications").add(infos).
                addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(OrderDetail.this, "Error : " + e.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
    }


}
