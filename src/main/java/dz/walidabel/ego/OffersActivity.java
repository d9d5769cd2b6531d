/*
 * Lists the offers of one category, which the caller passes in the intent extra "offresType", from
 * the Realtime Database node "Admin Offers". A value listener reads every child, keeps those whose
 * category matches, and rebuilds the list and adapter on each change. Tapping an offer's purchase
 * view opens a dialog. In it, either of two payment fields can be copied to the clipboard, and
 * accepting sends the offer's name, price and category to PayNow as string extras and finishes
 * this activity. The listener is attached in onCreate and removed in onDestroy.
 */
package dz.walidabel.ego;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class OffersActivity extends AppCompatActivity {

    private RecyclerView offresRecylerView;
    private DatabaseReference mRef;
    /**
     * One list instance, cleared and refilled on each data change; every adapter created here
     * wraps this same object rather than a copy.
     */
    private ArrayList<Offre> mListe;
    private OffresAdapter adapter;
    /**
     * Null when the intent lacks the extra; equals(null) is then false for every offer, so the
     * list comes out empty.
     */
    private String offresType;
    private ValueEventListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);

        offresType = getIntent().getStringExtra("offresType");
        offresRecylerView = findViewById(R.id.offresActivityRecyclerView);
        // Declares that the RecyclerView's own size does not depend on its contents, letting it
        // skip a full relayout when items change.
        offresRecylerView.setHasFixedSize(true);
        // The whole node is read and filtered on the device, so every offer of every category is
        // downloaded on each change.
        mRef = FirebaseDatabase.getInstance().getReference("Admin Offers");
        mListe = new ArrayList<>();
        // Fires once with the current data and again on every change under the node. Each call
        // rebuilds the whole list. It is removed in onDestroy.
        listener = mRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // When the node does not exist, the list is emptied.
                if (!snapshot.exists()) {
                    mListe.clear();
                    // On a first callback with no node, no adapter exists yet, because one is only
                    // created in the else branch.
                    if (adapter != null) adapter.notifyDataSetChanged();
                    Toast.makeText(OffersActivity.this, "Inya rien", Toast.LENGTH_SHORT).show();
                } else {
                    mListe.clear();
                    for (DataSnapshot d : snapshot.getChildren()) {
                        // Each child is mapped through Offre's no-arg constructor and setters. A
                        // child without a Category gives a null getCategory(), and the equals call
                        // below then throws.
                        Offre offre = d.getValue(Offre.class);
                        // Exact, case-sensitive match: an offresType of "Pubg" keeps "Pubg" offers
                        // but not "PUBG" ones.
                        if (offre.getCategory().equals(offresType)) {
                            mListe.add(offre);
                        }
                    }
                    // A fresh adapter and layout manager are installed on every change instead of
                    // notifying the existing adapter.
                    adapter = new OffresAdapter(mListe);
                    offresRecylerView.setAdapter(adapter);
                    offresRecylerView.setLayoutManager(new LinearLayoutManager(OffersActivity.this));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(OffersActivity.this, "Error : " + error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy() so no later data change reaches the list or views of a
        // destroyed activity.
        mRef.removeEventListener(listener);
        super.onDestroy();
    }

    private class OffresAdapter extends RecyclerView.Adapter<OffresAdapter.mHolder> {
        /**
         * Same object as mListe, so getItemCount and binding reflect whatever the listener last
         * put there.
         */
        ArrayList<Offre> lista;

        public OffresAdapter(ArrayList<Offre> lista) {
            this.lista = lista;
        }

        public class mHolder extends RecyclerView.ViewHolder {
            TextView name, price, purchase;
            ImageView image;

            public mHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.offreName);
                price = itemView.findViewById(R.id.offrePrice);
                purchase = itemView.findViewById(R.id.offrePurchase);
                image = itemView.findViewById(R.id.offreImage);
            }
        }

        @Override
        public mHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.offre, parent, false);
            return new mHolder(v);
        }

        @Override
        public void onBindViewHolder(mHolder holder, final int position) {
            final String name = lista.get(position).getName();
            holder.name.setText(name);

            // Price is an int, so 500 becomes "500", displayed as "500 DA".
            final String price = String.valueOf(lista.get(position).getPrice());
            holder.price.setText(price + " DA");

            // A category matching no case sets no image, leaving the recycled holder's previous
            // icon in place.
            switch (lista.get(position).getCategory()) {
                case "Pubg":
                    holder.image.setImageResource(R.drawable.pubg);
                    break;
                case "Free Fire":
                    holder.image.setImageResource(R.drawable.freefire);
                    break;
                case "Netflix":
                    holder.image.setImageResource(R.drawable.netflix);
                    break;
            }
            holder.purchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The offer is read from the list when the button is tapped, using the
                    // position captured at bind time.
                    ShowPaymentDialog(lista.get(position));
                }

                // Builds a new Dialog on each tap; nothing keeps it after it is dismissed.
                private void ShowPaymentDialog(Offre model) {
                    final Dialog dialog = new Dialog(OffersActivity.this);
                    dialog.setContentView(R.layout.payment_info);
                    // Context.getDrawable(int) exists only from API 21, so older devices keep the
                    // default dialog background.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        dialog.getWindow().setBackgroundDrawable(getDrawable(R.drawable.dialog_background));
                    }
                    // Applied after setContentView so the window is full width with a height that
                    // wraps the payment layout.
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    dialog.setCancelable(true);
                    TextView accepter = dialog.findViewById(R.id.accepterPayment);
                    TextView annuler = dialog.findViewById(R.id.annulerPayment);
                    final TextView ccp = dialog.findViewById(R.id.ccpPayment);
                    final TextView baridimob = dialog.findViewById(R.id.baridimobPayment);

                    ccp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            // Copies the field's displayed text as plain text; "EditText" is only
                            // the clip's label.
                            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            clipboardManager.setPrimaryClip(ClipData.newPlainText("EditText", ccp.getText().toString()));
                            Toast.makeText(OffersActivity.this, "تم النسخ", Toast.LENGTH_SHORT).show();
                        }
                    });

                    baridimob.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            clipboardManager.setPrimaryClip(ClipData.newPlainText("EditText", baridimob.getText().toString()));
                            Toast.makeText(OffersActivity.this, "تم النسخ", Toast.LENGTH_SHORT).show();

                        }
                    });

                    accepter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String nameOfOffer = model.getName();
                            // Turns the int price into a string extra, for example 1200 becomes
                            // "1200", so PayNow receives all three values as strings.
                            String price = model.getPrice() + "";
                            String typeOfOffer = model.getCategory();
                            Intent intent = new Intent(OffersActivity.this, PayNow.class);
                            intent.putExtra("Name Of Offer", nameOfOffer);
                            intent.putExtra("Price Of Offer", price);
                            intent.putExtra("Type Of Offer", typeOfOffer);
                            // The dialog is dismissed before finish() so its window is not left
                            // attached to an activity being destroyed.
                            dialog.dismiss();
                            startActivity(intent);
                            Animatoo.animateSlideLeft(OffersActivity.this);
                            // Finishing removes this activity from the back stack, so going back
                            // from PayNow skips the offer list.
                            finish();
                        }
                    });
                    annuler.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return lista.size();
        }
    }
}
