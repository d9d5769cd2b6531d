/*
 * Shows the signed-in user's notifications from the Firestore path
 * Notifications/{uid}/Notifications, newest first by the Tamp field. onCreateView builds the query
 * and a FirestoreRecyclerAdapter over it. onStart and onStop then start and stop that adapter's
 * snapshot listener. If anything in the setup throws, a toast shows the exception and the adapter
 * field stays null, so the lifecycle methods skip it. Each bound row turns Tamp from a millisecond
 * string into a readable time and picks an icon from Type.
 */
package dz.walidabel.ego;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.util.Calendar;
import java.util.Locale;

/**
 * Lists the signed-in user's most recent Firestore notifications. Rows only update while the
 * adapter is listening, which begins in onStart and ends in onStop.
 */
public class NotificationsFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; it is returned even when the setup inside the try block
     * fails, so the screen still appears with an empty list.
     */
    private View v;
    private RecyclerView notificationsRecylerView;
    private NotificationsAdapter adapter;
    private FirebaseAuth auth;
    /**
     * Set only after a successful getCurrentUser() lookup; it is the document id under the
     * top-level Notifications collection.
     */
    private String uid;
    private FirebaseFirestore db;

    @Override
    public void onStart() {
        super.onStart();
        // The user is checked on every start, not just on creation, so signing out elsewhere sends
        // the next visible start to LoginActivity.
        auth= FirebaseAuth.getInstance();
        if(auth.getCurrentUser()==null)
        {
            startActivity(new Intent(getActivity(),LoginActivity.class));
            getActivity().finish();
        }
        // the adapter is missing when onCreateView failed (e.g. no signed-in user)
        if (adapter != null) {
            adapter.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stopListening();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v= inflater.inflate(R.layout.fragment_notifications, container, false);

        // If getCurrentUser() returns null, the chained getUid() throws a NullPointerException,
        // which lands in the catch below with adapter still null.
        try{
            db= FirebaseFirestore.getInstance();
            notificationsRecylerView = v.findViewById(R.id.notifications_recyclerView);
            auth= FirebaseAuth.getInstance();
            uid=auth.getCurrentUser().getUid();

            // the 10 latest notifications of the user
            Query query = db.collection("Notifications")
                    .document(uid)
                    .collection("Notifications")
                    .orderBy("Tamp", Query.Direction.DESCENDING)
                    .limit(10);


            //adapter options
            FirestoreRecyclerOptions<Notificationt> options = new FirestoreRecyclerOptions.Builder<Notificationt>()
                    .setQuery(query, Notificationt.class)
                    .build();
            // The options map each snapshot document to a Notificationt through its no-arg
            // constructor and setters, so field names in Firestore must match the getter names
            // (Tamp, Type, Title, Body).
            adapter = new NotificationsAdapter(options);
            notificationsRecylerView.setAdapter(adapter);
            // Set after the adapter; RecyclerView lays out nothing until both an adapter and a
            // layout manager are present.
            notificationsRecylerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        catch (Exception e){Toast.makeText(getActivity(), ""+e.toString(), Toast.LENGTH_LONG).show();}






        return v;
    }
    /**
     * FirestoreRecyclerAdapter keeps the item count and the model list in sync with the query
     * snapshots. The model for a position is handed to onBindViewHolder already converted.
     */
    private class NotificationsAdapter extends FirestoreRecyclerAdapter<Notificationt, NotificationsAdapter.NoteHolder> {

        public NotificationsAdapter(@NonNull FirestoreRecyclerOptions<Notificationt> options) {
            super(options);
        }

        @Override
        protected void onBindViewHolder(@NonNull NoteHolder holder, int position, @NonNull Notificationt notificationt) {
            holder.title.setText(notificationt.getTitle());
            holder.body.setText(notificationt.getBody());

            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            // Tamp must be a decimal string of epoch milliseconds; a null or non-numeric value
            // makes Long.parseLong throw a NumberFormatException during binding.
            calendar.setTimeInMillis(Long.parseLong(notificationt.getTamp()));
            // "hh" is the 12-hour clock and "aa" the AM/PM marker, so 14:05 is shown as 02:05 PM
            // in the device's time zone.
            String timeStamp = DateFormat.format("dd/MM/yyyy hh:mm aa", calendar).toString();
            holder.tamp.setText(timeStamp);
            // Switching on a null Type throws. A Type matching no case sets no image, so the view
            // keeps whatever the layout or an earlier bind of this recycled holder put there.
            switch (notificationt.getType()) {
                case "Pubg":
                    holder.image.setImageResource(R.drawable.pubg);
                    break;

                case "Free Fire":
                    holder.image.setImageResource(R.drawable.freefire);
                    break;

                case "Netflix":
                    holder.image.setImageResource(R.drawable.netflix);
                    break;

                case "إعلام": //3lam --> I3LAM
                    holder.image.setImageResource(R.drawable.ic_i3lam);
                    break;

                case "تنبيه": //tanbih --> TANBIH
                    holder.image.setImageResource(R.drawable.ic_tanbih);
                    break;

            }
        }

        @NonNull
        @Override
        public NoteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating against the parent with attachToRoot false gives the row the parent's
            // layout params while leaving attachment to RecyclerView.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification, parent, false);
            return new NoteHolder(v);
        }

        /**
         * Looks up the four row views once per inflated row so that each rebind only sets their
         * contents.
         */
        class NoteHolder extends RecyclerView.ViewHolder {
            TextView title;
            TextView body;
            ImageView image;
            TextView tamp;

            public NoteHolder(@NonNull View itemView) {
                super(itemView);

                title = itemView.findViewById(R.id.notificationsTitle);
                body = itemView.findViewById(R.id.notificationsBody);
                tamp = itemView.findViewById(R.id.notificationsTamp);
                image = itemView.findViewById(R.id.notificationsImage);

            }}}}
