/*
 * Shows the payment combos held by BraradexViewModel and opens a PayPal payment page through an
 * ACTION_VIEW intent when one is picked. The activity observes paymentComboList. On a successful
 * response it stores the list and installs a ComboAdapter that reports clicks back here; otherwise
 * it shows the server's extra_data text as a toast. A click builds a URL from the server host, the
 * current username, the combo's product_id and the company id, then starts it for a result. When
 * that returns, PES clients are sent to MainMenuLinkvue and this screen closes.
 */
package com.braradex.braradex.webtv.payment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.braradex.braradex.webtv.R
import com.braradex.braradex.webtv.database.objects.ServerResponseObject
import com.braradex.braradex.webtv.linkvue.MainMenuLinkvue
import com.braradex.braradex.webtv.models.Client
import com.braradex.braradex.webtv.models.ComboClass
import com.braradex.braradex.webtv.models.OnRecyclerItemClickListener
import com.braradex.braradex.webtv.util.Constants
import com.braradex.braradex.webtv.util.Server
import com.braradex.braradex.webtv.util.Utils
import com.braradex.braradex.webtv.vod.components.BraradexViewModel

class PaymentComboListActivity : AppCompatActivity(), OnRecyclerItemClickListener {
    private lateinit var braradexViewModel: BraradexViewModel
    /**
     * Assigned only on a successful response. onItemClick reads it, and can only run once the
     * adapter exists, which is after this assignment.
     */
    private lateinit var comboList: List<ComboClass>
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_combo_list)
        braradexViewModel = ViewModelProviders.of(this).get(BraradexViewModel::class.java)
        braradexViewModel.paymentComboList.observe(this, Observer<ServerResponseObject<ComboClass>> { values ->
            if (values != null) {
                if (values.isSuccessful) {
                    findViewById<RecyclerView>(R.id.combo_list_recycler).layoutManager = LinearLayoutManager(this)
                    comboList = values.response_object
                    findViewById<RecyclerView>(R.id.combo_list_recycler).adapter = ComboAdapter(values.response_object, this)
                } else {
                    Toast.makeText(this, values.extra_data, Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    override fun onItemClick(view: View?, position: Int) {
        var url = "${Server.AppHost}/apiv2/payments/paypal?username="
        url += "${Utils.getUsername()}" + "&product_id="
        url += "${comboList[position].product_id}" + "&company_id="
        url += "${Utils.getCompanyId()}"

        val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivityForResult(viewIntent, Constants.ApplicationIds.INTENT_WEB_VIEW_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result code is handled the same way; only PES clients are redirected, and other
        // clients stay on this list.
        if (Utils.isClient(Client.PES)) {
            val intent = Intent(this, MainMenuLinkvue::class.java)
            startActivity(intent)
            finish()
        }
    }
}
