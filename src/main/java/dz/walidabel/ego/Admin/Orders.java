/*
 * Lists every order under "Orders" in the Realtime Database and opens OrderDetail for the tapped
 * one. A persistent value listener refills mListe on every change and builds a new adapter over
 * it. onDestroy removes that listener. The adapter keeps a reference to mListe itself, so row
 * clicks read the order from mListe by adapter position.
 */
package dz.walidabel.ego.Admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import dz.walidabel.ego.Order;
import dz.walidabel.ego.R;

import java.util.ArrayList;

public class Orders extends AppCompatActivity {

    private OrderAdminAdapter adapter;
    private ArrayList<Order> mListe;
    private RecyclerView ordersRecylerView;
    private DatabaseReference mRef;
    /**
     * Kept so onDestroy can detach exactly the listener that was added.
     */
    private ValueEventListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        ordersRecylerView = findViewById(R.id.adminOrdersRecyclerView);
        ordersRecylerView.setHasFixedSize(true);
        mRef = FirebaseDatabase.getInstance().getReference("Orders");
        mListe = new ArrayList<>();
        // Fires once with the current data and again after every change under "Orders", including
        // the deletions made by OrderDetail.
        listener = mRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // When the node is empty, the list is cleared and an existing adapter is notified
                // so rows of removed orders disappear; before the first data there is no adapter
                // yet.
                if (!dataSnapshot.exists()) {
                    mListe.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    Toast.makeText(Orders.this, "لا يوجد حجوز حاليا", Toast.LENGTH_SHORT).show();
                } else {
                    // Every update rebuilds the whole list and replaces the adapter and layout
                    // manager rather than diffing.
                    mListe.clear();
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        // Child fields are mapped onto Order by name; the node keys themselves are
                        // not kept.
                        Order o = snapshot.getValue(Order.class);
                        mListe.add(o);
                    }
                    adapter = new OrderAdminAdapter(mListe);
                    ordersRecylerView.setAdapter(adapter);
                    ordersRecylerView.setLayoutManager(new LinearLayoutManager(Orders.this));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(Orders.this, "Error : " + databaseError.toString(), Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Detaching before destruction stops callbacks from touching a finished activity's views.
        mRef.removeEventListener(listener);
        super.onDestroy();
    }

    private class OrderAdminAdapter extends RecyclerView.Adapter<OrderAdminAdapter.mHolder> {

        /**
         * Same ArrayList instance as mListe, so the listener's clear and add calls change what the
         * adapter shows.
         */
        ArrayList<Order> lista;

        public OrderAdminAdapter(ArrayList<Order> lista) {
            this.lista = lista;
        }

        @NonNull
        @Override
        public mHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.admin_order, parent, false);
            return new mHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull mHolder holder, int position) {
            Order item = lista.get(position);

            holder.name.setText(item.getName());
            holder.price.setText(item.getTotal());
            // The order type picks the row icon, using the same three names as OrderDetail.
            switch (item.getType()) {

                case "Pubg":
                    holder.image.setImageResource(R.drawable.pubg);
                    break;
                case "Netflix":
                    holder.image.setImageResource(R.drawable.netflix);
                    break;
                case "Free Fire":
                    holder.image.setImageResource(R.drawable.freefire);
                    break;

            }

        }

        @Override
        public int getItemCount() {
            return lista.size();
        }


        public class mHolder extends RecyclerView.ViewHolder {

            TextView name, price;
            CircleImageView image;

            public mHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.adminOrderName);
                price = itemView.findViewById(R.id.adminOrderPrice);
                image = itemView.findViewById(R.id.adminOrderPaymentMethode);

                // The listener is set once per holder and reads the position at click time, so a
                // recycled holder opens the order it currently shows.
                itemView.setOnClickListener(view -> {
                    Intent intent = new Intent(getApplicationContext(), OrderDetail.class);
                    // Passed as a Parcelable under "order", the key OrderDetail reads.
                    intent.putExtra("order", mListe.get(getAdapterPosition()));
                    startActivity(intent);
                });

            }
        }

    }
}
