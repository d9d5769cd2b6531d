/*
 * Lists the signed-in user's orders from the Realtime Database node "Orders Users"/{uid}.
 * onCreateView attaches a value listener, and onDestroyView removes it, so updates only run while
 * the view exists. Each change clears the shared list and refills it in reverse child order, then
 * installs a new adapter. Binding shows the name, the total, a time formatted from Tamp, and an
 * icon chosen by Type. If setup throws, for example with no signed-in user, a toast shows the
 * exception and the list stays empty.
 */
package dz.walidabel.ego;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;

public class OrdersFragment extends Fragment {

    private RecyclerView ordersRecylerView;
    /**
     * A LinkedList makes addFirst cheap for the reversal, but each get(position) during binding
     * walks the nodes.
     */
    private LinkedList<Order> mListe;
    private OrdersAdapter adapter;
    private DatabaseReference mRef;
    private ValueEventListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_orders, container, false);


        try {
            // With no signed-in user this throws a NullPointerException, caught below, and
            // listener stays null.
            String userUId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            ordersRecylerView = v.findViewById(R.id.ordrsRecyclerView);
            ordersRecylerView.setHasFixedSize(true);
            mRef = FirebaseDatabase.getInstance().getReference("Orders Users").child(userUId);
            mListe = new LinkedList<>();
            // Removed in onDestroyView.
            listener = mRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (!snapshot.exists()) {
                        // When no orders exist, the list is emptied and this toast appears.
                        mListe.clear();
                        // On a first callback with no orders, no adapter exists yet, because one
                        // is only created in the else branch.
                        if (adapter != null) adapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), "ليس لديك أي حجوز", Toast.LENGTH_SHORT).show();
                    } else {
                        mListe.clear();
                        // Children arrive in key order, and addFirst reverses it: keys a, b, c are
                        // listed as c, b, a.
                        for (DataSnapshot d : snapshot.getChildren()) {
                            Order order = d.getValue(Order.class);
                            mListe.addFirst(order);
                        }

                        // A new adapter over the same list is installed on each change instead of
                        // notifying the old one.
                        adapter = new OrdersAdapter(mListe);
                        ordersRecylerView.setAdapter(adapter);
                        ordersRecylerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Toast.makeText(getActivity(), "Error : " + error.toString(), Toast.LENGTH_SHORT).show();
                }

            });


        } catch (Exception e) {
            Toast.makeText(getActivity(), "" + e.toString(), Toast.LENGTH_LONG).show();
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // The listener is missing when onCreateView failed (e.g. no signed-in user)
        if (listener != null) {
            // Detaching here stops callbacks from touching the RecyclerView of a destroyed view; a
            // recreated view attaches a new listener.
            mRef.removeEventListener(listener);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Any exception thrown by the base onResume is shown as a toast instead of ending the app.
        try {
            super.onResume();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "" + e.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    private class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.mHolder> {

        /**
         * Same object as mListe, so the counts and rows follow the listener's latest refill.
         */
        LinkedList<Order> lista;

        public OrdersAdapter(LinkedList<Order> lista) {
            this.lista = lista;
        }

        public class mHolder extends RecyclerView.ViewHolder {
            TextView name, price, tamp, category;
            /**
             * Shows the icon chosen from the order's Type.
             */
            CircleImageView type;

            public mHolder(View itemView) {
                super(itemView);
                type = itemView.findViewById(R.id.orderImage);
                name = itemView.findViewById(R.id.orderName);
                price = itemView.findViewById(R.id.orderPrice);
                tamp = itemView.findViewById(R.id.orderTamp);
                category = itemView.findViewById(R.id.orderType);
            }
        }

        @Override
        public mHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.order, parent, false);
            return new mHolder(v);
        }

        @Override
        public void onBindViewHolder(mHolder holder, final int position) {
            Order order = lista.get(position);
            holder.name.setText(order.getName());
            // A Total of "1500" is displayed as "+1500 DA".
            holder.price.setText("+" + order.getTotal() + " DA");
            holder.category.setText(order.getType());

            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            // A null or non-numeric Tamp makes parseLong throw a NumberFormatException while the
            // row is being bound.
            calendar.setTimeInMillis(Long.parseLong(lista.get(position).getTamp()));
            String timeStamp = DateFormat.format("dd/MM/yyyy hh:mm aa", calendar).toString();
            holder.tamp.setText(timeStamp);

            // A null Type throws here; a Type matching no case leaves the recycled holder's
            // previous icon.
            switch (order.getType()) {
                case "Pubg":
                    holder.type.setImageResource(R.drawable.pubg);
                    break;
                case "Free Fire":
                    holder.type.setImageResource(R.drawable.freefire);
                    break;
                case "Netflix":
                    holder.type.setImageResource(R.drawable.netflix);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return lista.size();
        }
    }
}
