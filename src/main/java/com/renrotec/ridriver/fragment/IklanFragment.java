/*
 * Shows advertisements from the Firestore "iklan" collection in a two-column grid, each tagged
 * with its distance in kilometres from the signed-in driver. onCreateView wires the views and
 * calls getUser, which reads the driver's coordinates from the "driver" document and then opens a
 * live listener through GetDataProcess. A search replaces that listener with a one-off exact-match
 * query, and the "all" button switches back to the live listener. Both paths share the same list,
 * adapter and coordinate fields, and the one ListenerRegistration field, which onDestroyView
 * releases.
 */
package com.renrotec.ridriver.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.renrotec.ridriver.R;
import com.renrotec.ridriver.adapter.IklanAdapter;
import com.renrotec.ridriver.model.IklanModel;

import java.util.ArrayList;
import java.util.List;

public class IklanFragment extends Fragment {
    RecyclerView recyclerView;
    TextView kosong;
    ProgressBar progressBar;
    IklanAdapter iklanAdapter;
    FirebaseFirestore firestore;
    EditText search;
    Button allBtn;
    String text;
    List<IklanModel> iklanList;
    /**
     * Driver coordinates stay 0.0 until getUser's read succeeds. The search and "all" paths read
     * them from here, so a distance worked out before that read is measured from the point 0,0.
     */
    double user_lat, user_lng;
    /**
     * Scratch values, overwritten for each advertisement inside both result loops; they carry no
     * meaning between calls.
     */
    double iklan_lat, iklan_lng;
    /**
     * Holds only the live listener from GetDataProcess, so it can be removed before a new
     * subscription, before a search, and when the view is destroyed.
     */
    ListenerRegistration listenerRegistration;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_iklan, container, false);
        recyclerView = view.findViewById(R.id.iklan_list);
        kosong = view.findViewById(R.id.iklan_empty);
        progressBar = view.findViewById(R.id.iklan_loading);
        firestore = FirebaseFirestore.getInstance();
        search = view.findViewById(R.id.iklan_search);
        allBtn = view.findViewById(R.id.iklan_btnAll);

        // Both start hidden; getUser shows the spinner straight away, and the result callbacks
        // decide whether the empty label appears.
        progressBar.setVisibility(View.GONE);
        kosong.setVisibility(View.GONE);

        iklanAdapter = new IklanAdapter(getActivity());

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        iklanList = new ArrayList<>();
        // The first load waits for the driver document, so the grid stays empty until that read
        // returns.
        getUser();

        view.findViewById(R.id.iklan_cariBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text = search.getText().toString();
                // Only an empty box raises the toast; any other text, even spaces alone, is sent
                // to the query.
                if(!text.equals("")) {
                    GetDataSearch(text);
                } else {
                    Toast.makeText(getActivity(), "Tulis judul iklan yang ingin anda cari", Toast.LENGTH_SHORT).show();
                }
            }
        });
        allBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button hides itself because this class shows it again only from
                // GetDataSearch, after a search finishes.
                iklanList.clear();
                GetDataProcess(user_lat,user_lng);
                allBtn.setVisibility(View.GONE);
            }
        });

        return view;
    }

    private void getUser() {
        progressBar.setVisibility(View.VISIBLE);
        // Reads the signed-in driver's own document, keyed by the auth uid.
        firestore.collection("driver").document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // When the document is absent, nothing further runs: the spinner stays
                        // visible and no listener is opened.
                        if(documentSnapshot!=null && documentSnapshot.exists()) {
                            user_lat = documentSnapshot.getDouble("latitude");
                            user_lng = documentSnapshot.getDouble("longitude");
                            GetDataProcess(user_lat,user_lng);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getActivity(), "Terjadi Kesalahan...", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                // The empty label doubles as the error message and keeps this text until something
                // sets it again.
                kosong.setText("Terjadi Kesalahan...");
                kosong.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Subscribes to the whole "iklan" collection. The callback runs again on every later change,
     * and each run rebuilds the list from the full snapshot, until the next call, a search or
     * onDestroyView removes the listener.
     */
    public void GetDataProcess(double user_lat, double user_lng) {
        iklanList.clear();
        progressBar.setVisibility(View.VISIBLE);
        // Drops any earlier subscription first, so only one live listener feeds the adapter at a
        // time.
        if (listenerRegistration != null) listenerRegistration.remove();
        listenerRegistration = firestore.collection("iklan").addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                if (error != null) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Terjadi Kesalahan...", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!value.isEmpty()) {
                    kosong.setVisibility(View.GONE);
                    // A fresh list per event, so each snapshot replaces the previous contents
                    // instead of adding to them.
                    iklanList = new ArrayList<>();
                    for (DocumentSnapshot snapshot : value) {
                        IklanModel iklanModel = snapshot.toObject(IklanModel.class);
                        iklan_lat = iklanModel.getLat();
                        iklan_lng = iklanModel.getLng();
                        Location userLocation = new Location("");
                        // Here user_lat and user_lng are this method's parameters, captured by the
                        // listener, not the fields.
                        userLocation.setLatitude(user_lat);
                        userLocation.setLongitude(user_lng);
                        Location iklanLocation = new Location("");
                        iklanLocation.setLatitude(iklan_lat);
                        iklanLocation.setLongitude(iklan_lng);

                        // distanceTo gives metres, and dividing by 1000 gives kilometres, e.g.
                        // 2500 m becomes 2.5. Widening the float to double before String.valueOf
                        // can print extra digits for values a float cannot hold exactly.
                        float distance = userLocation.distanceTo(iklanLocation)/1000;
                        iklanModel.setDistance(String.valueOf((double) distance));
                        iklanModel.setId(snapshot.getId());
                        iklanList.add(iklanModel);
                    }

                    // The adapter is reattached on every event, then emptied and refilled, so the
                    // grid shows only this snapshot.
                    recyclerView.setAdapter(iklanAdapter);
                    iklanAdapter.clear();

                    iklanAdapter.addAll(iklanList);
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    // The empty label keeps whatever text was set last, such as a search or error
                    // message, because this branch only changes its visibility.
                    iklanList.clear();
                    iklanAdapter.clear();
                    kosong.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    public void GetDataSearch(final String text) {
        iklanList.clear();
        progressBar.setVisibility(View.VISIBLE);
        // Removing the live listener keeps later collection changes from overwriting the search
        // results. The field is not reassigned, so the "all" button has to subscribe again.
        if (listenerRegistration != null) listenerRegistration.remove();
        // An exact equality match on the lower-cased input: typing "Motor" finds documents whose
        // "search" field is exactly "motor", not ones that merely contain it.
        firestore.collection("iklan").whereEqualTo("search",text.toLowerCase())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // A failed search hides the spinner and shows the "all" button.
                        if(task.isSuccessful()) {
                            if(!task.getResult().isEmpty()) {
                                kosong.setVisibility(View.GONE);
                                iklanList = new ArrayList<>();
                                for (DocumentSnapshot snapshot : task.getResult()) {
                                    IklanModel iklanModel = snapshot.toObject(IklanModel.class);
                                    iklan_lat = iklanModel.getLat();
                                    iklan_lng = iklanModel.getLng();
                                    Location userLocation = new Location("");
                                    // Unlike the live path, these read the coordinate fields
                                    // directly.
                                    userLocation.setLatitude(user_lat);
                                    userLocation.setLongitude(user_lng);
                                    Location iklanLocation = new Location("");
                                    iklanLocation.setLatitude(iklan_lat);
                                    iklanLocation.setLongitude(iklan_lng);

                                    float distance = userLocation.distanceTo(iklanLocation)/1000;
                                    iklanModel.setDistance(String.valueOf((double) distance));
                                    iklanModel.setId(snapshot.getId());

                                    iklanList.add(iklanModel);
                                }

                                recyclerView.setAdapter(iklanAdapter);
                                iklanAdapter.clear();

                                iklanAdapter.addAll(iklanList);
                                progressBar.setVisibility(View.GONE);
                                // Every outcome of a search shows this button, the only way back
                                // to the full live list.
                                allBtn.setVisibility(View.VISIBLE);
                                Toast.makeText(getActivity(), "Iklan Ditemukan...", Toast.LENGTH_SHORT).show();
                            } else {
                                progressBar.setVisibility(View.GONE);
                                iklanList.clear();
                                iklanAdapter.clear();
                                kosong.setText("Iklan tidak ditemukan");
                                kosong.setVisibility(View.VISIBLE);
                                allBtn.setVisibility(View.VISIBLE);
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "Terjadi Kesalahan...", Toast.LENGTH_SHORT).show();
                            allBtn.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Stops live snapshot callbacks from touching widgets once the view is torn down.
        if (listenerRegistration != null) listenerRegistration.remove();
        super.onDestroyView();
    }
}
