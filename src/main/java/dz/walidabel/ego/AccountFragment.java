/*
 * Shows the signed-in user's profile from the Firestore document Users/<uid>, lets the user edit
 * it, and logs them out. A snapshot listener keeps the text views and the fields fullName, email
 * and phone up to date. The edit handler reads those fields to prefill its inputs, then writes the
 * three edited values back to the same document. Logout sets the "logged" preference to false so
 * that LoginActivity's onStart no longer skips to the main screen. The listener registration is
 * kept in a field so onDestroyView can detach it.
 */
package dz.walidabel.ego;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.HashMap;
import java.util.Map;

public class AccountFragment extends Fragment {
    private TextView fullNameText ,phoneText,emailText,nbrtText,nbrTitre,ok ;
    private TextInputEditText fullNameEdit,emailEdit,phoneEdit ;
    /**
     * The first four hold the values from the latest snapshot, which the edit form uses as its
     * prefill. The E-suffixed ones hold what the user typed when OK was pressed.
     */
    private String fullName,email,phone,nbrt,fullNameE,emailE,phoneE;
    private FirebaseAuth auth ;
    private Usert user ;
    private FirebaseFirestore db ;
    private String uid ;
    private View v ;
    private ImageButton logout ;
    /**
     * Kept so onDestroyView can stop the listener that writes into this view's TextViews.
     */
    private ListenerRegistration registration ;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_account, container, false);
        // All view setup runs inside this try. Any exception is shown as a long toast, and the
        // inflated view is still returned, possibly only partly wired.
        try{
            fullNameEdit = v.findViewById(R.id.account_fullName_edit);
            emailEdit = v.findViewById(R.id.account_email_edit);
            phoneEdit = v.findViewById(R.id.account_phone_edit);
            fullNameText = v.findViewById(R.id.account_fullName_text);
            emailText = v.findViewById(R.id.account_email_text);
            nbrtText = v.findViewById(R.id.account_nbrt_text);
            nbrTitre = v.findViewById(R.id.account_nbr_titre);
            ok = v.findViewById(R.id.accont_ok);
            logout = v.findViewById(R.id.logout);
            phoneText = v.findViewById(R.id.account_phone_text);
            final TextView changeInfo = v.findViewById(R.id.accountChangeInfo);
            db = FirebaseFirestore.getInstance();
            auth = FirebaseAuth.getInstance();
            // Precondition: a user is signed in. The uid selects the one document this screen
            // reads and updates.
            uid = FirebaseAuth.getInstance().getCurrentUser().getUid();



            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is cleared before signing out. Otherwise LoginActivity.onStart
                    // would read "logged" as true and jump straight back to MainActivity.
                    updateUserLogged();
                    auth.signOut();
                    Intent intent = new Intent(getActivity() , LoginActivity.class);
                    // CLEAR_TASK together with NEW_TASK opens login in a fresh task and drops the
                    // current activity stack, so Back cannot return to this account screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                }
            });


            // Passing the activity scopes the listener to it, so Firestore detaches it when the
            // activity stops. It fires once with the current document and again on each change.
            registration = db.collection("Users").document(uid).addSnapshotListener(getActivity(),
                    new EventListener<DocumentSnapshot>() {
                        @Override
                        public void onEvent(@Nullable DocumentSnapshot dataSnapshot, @Nullable FirebaseFirestoreException e) {
                            try {
                                // getString throws if a field exists but is not a string, and
                                // dataSnapshot is null when the listener reports an error. Either
                                // case lands in the catch and shows a toast.
                                fullName = dataSnapshot.getString("Name");
                                email =  dataSnapshot.getString("Email");
                                phone = dataSnapshot.getString("Phone");
                                nbrt = dataSnapshot.getString("Nbrt");
                                fullNameText.setText(fullName);
                                emailText.setText(email);
                                nbrtText.setText(nbrt);
                                phoneText.setText(phone);
                            }catch (Exception e12){Toast.makeText(getActivity(), ""+e12.toString(), Toast.LENGTH_SHORT).show();}
                        }
                    });


            // This runs before the first snapshot normally arrives. On a brand-new fragment the
            // fields are still null, so the views show empty text. When the view is recreated on
            // the same fragment instance, they show the previous values until the listener fires.
            try{
                fullNameText.setText(fullName);
                emailText.setText(email);
                nbrtText.setText(nbrt);
                phoneText.setText(phone);
            }catch (Exception e1){}



            // Switches the screen to edit mode. It hides the read-only texts and the count row,
            // shows the three inputs prefilled from the last snapshot, and swaps the change link
            // for OK.
            changeInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fullNameText.setVisibility(View.GONE);
                    emailText.setVisibility(View.GONE);
                    nbrtText.setVisibility(View.GONE);
                    nbrTitre.setVisibility(View.GONE);
                    phoneText.setVisibility(View.GONE);

                    fullNameEdit.setVisibility(View.VISIBLE);
                    emailEdit.setVisibility(View.VISIBLE);
                    phoneEdit.setVisibility(View.VISIBLE);

                    fullNameEdit.setText(fullName);
                    emailEdit.setText(email);
                    phoneEdit.setText(phone);
                    changeInfo.setVisibility(View.GONE);
                    ok.setVisibility(View.VISIBLE);




                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fullNameE = fullNameEdit.getText().toString();
                            emailE = emailEdit.getText().toString();
                            phoneE = phoneEdit.getText().toString();


                            // The checks run in order, and only the first empty field gets an
                            // error. For example, if both name and phone are blank, only the name
                            // field is flagged, and nothing is saved until all three are filled.
                            if(fullNameE.equals("")){
                                fullNameEdit.setError("بردى ملا الحانة");
                            }else if(emailE.equals("")){
                                emailEdit.setError("بردى ملا الحانة");
                            }else if(phoneE.equals("")){
                                phoneEdit.setError("بردى ملا الحانة");
                            }else{
                                LayoutInflater inflater1 = LayoutInflater.from(getActivity());
                                View view1 = inflater1.inflate(R.layout.login_dialog, null);
                                TextView message = view1.findViewById(R.id.alertMessage);
                                message.setText("حفظ المعلومات..");

                                // The dialog cannot be cancelled, so it stays up until one of the
                                // listeners below dismisses it on success or on failure.
                                final AlertDialog mDialog = new AlertDialog.Builder(getActivity()).setCancelable(false).setView(view1).create();
                                mDialog.show();

                                Map<String,Object> map = new HashMap<>();
                                map.put("Name",fullNameE);
                                map.put("Email",emailE);
                                map.put("Phone",phoneE);
                                // update() changes only these three keys and leaves others such as
                                // "Nbrt" as they are. Firestore fails the update if the document
                                // does not exist. After a successful write the snapshot listener
                                // refreshes the text views, though they stay hidden because the
                                // screen remains in edit mode.
                                db.collection("Users").document(uid).update(map).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        mDialog.dismiss();
                                        Toast.makeText(getActivity(), "تم تعديل المعلومات بنجاح", Toast.LENGTH_SHORT).show();
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        mDialog.dismiss();
                                        Toast.makeText(getActivity(), "Error: "+e.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });

                }
            });





        }catch (Exception e){Toast.makeText(getActivity(), ""+e.toString(), Toast.LENGTH_LONG).show();}
        return v ;
    }

    /**
     * The listener is removed here because it writes into TextViews that belong to the view being
     * destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (registration != null) {
            registration.remove();
        }
    }


    /**
     * Writes false to "logged" in the "seen_intro" preferences, which is the same file and key
     * LoginActivity reads in onStart. apply() commits to disk asynchronously.
     */
    private void updateUserLogged() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("seen_intro", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("logged", false);
        edit.apply();
    }
}
