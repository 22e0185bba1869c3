/*
 * Keeps a JSON list of configuration entries in a shared preferences file under key "configList",
 * and the most recently chosen entry under key "config". findConfig reads the list and returns d()
 * of the entry whose string form matches three joined parts. saveConfig does one of two things.
 * With no response text, it copies a stored entry into "config". Otherwise it parses a new
 * response, merges its entry into the list with a cap of five, and writes the list and the entry
 * together. Both methods catch any Exception and log it, then return "" or leave preferences as
 * they were.
 */
package app.support;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import easypay.appinvoke.entity.a_2;
import easypay.appinvoke.entity.e_2;
import easypay.appinvoke.entity.g_2;
import easypay.appinvoke.utils.AssistLogs;
import easypay.appinvoke.utils.EasyPayConfigDownloader;

public abstract class EasyPayConfigStore {
    /**
     * Matches by string equality of first + second + third against each entry's toString(), and
     * the first hit wins. For parts "x", "y", "z", only an entry whose toString() is "xyz"
     * matches. Returns "" when nothing is stored, the JSON parses to null, or no entry matches.
     */
    public static String findConfig(EasyPayConfigDownloader downloader, String first, String second, String third) {
        try {
            String configList = downloader.getSharedPreferences("com.paytm.com.paytm.pgsdk.easypay.appinvoke.NEW_PREFERENCE_FILE_KEY", 0).getString("configList", "");
            Gson gson = new Gson();
            if (!TextUtils.isEmpty(configList)) {
                g_2 cfgList = gson.fromJson(configList, g_2.class);
                if (cfgList != null) {
                    for (int i = 0; i < cfgList.a().size(); i++) {
                        a_2 entry = (a_2) cfgList.a().get(i);
                        if ((first + second + third).equals(entry.toString())) {
                            return entry.d();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AssistLogs.printLog("EXCEPTION", e);
        }
        return "";
    }

    public static void saveConfig(EasyPayConfigDownloader downloader, String response, String type) {
        try {
            SharedPreferences sharedPreferences = downloader.getSharedPreferences("com.paytm.com.paytm.pgsdk.easypay.appinvoke.NEW_PREFERENCE_FILE_KEY", 0);
            String existingConfigList = sharedPreferences.getString("configList", "");
            Gson gson = new Gson();
            // With an empty response the stored list is only read. The first entry whose d()
            // equals type is serialised into "config", and the list itself is not rewritten. If
            // nothing matches, preferences stay unchanged.
            if (TextUtils.isEmpty(response)) {
                if (!TextUtils.isEmpty(existingConfigList)) {
                    g_2 configList = gson.fromJson(existingConfigList, g_2.class);
                    if (configList != null) {
                        for(int i = 0; i < configList.a().size(); ++i) {
                            a_2 entry = (a_2) configList.a().get(i);
                            if (entry.d().equals(type)) {
                                sharedPreferences.edit().putString("config", (new Gson()).toJson(entry)).apply();
                                break;
                            }
                        }
                    }
                }
            } else {
                e_2 configResponse = gson.fromJson(response, e_2.class);
                // Each of these conditions returns before any write, so a rejected response never
                // replaces stored data.
                if (configResponse == null || configResponse.b() == null || TextUtils.isEmpty(configResponse.c()) || configResponse.b() == 403 || configResponse.c().contains("Bank name is not supported")) {
                    return;
                }

                if (configResponse.a() != null) {
                    configResponse.a().b(type);
                }

                g_2 configList;
                int indexA;
                if (!TextUtils.isEmpty(existingConfigList)) {
                    configList = gson.fromJson(existingConfigList, g_2.class);
                    if (configList != null) {
                        // -1 means no stored entry equals the new one under a_2.equals.
                        indexA = -1;

                        for(int i = 0; i < configList.a().size(); ++i) {
                            a_2 entry = (a_2) configList.a().get(i);
                            if (configResponse.a().equals(entry)) {
                                indexA = i;
                                break;
                            }
                        }

                        // Replace a matching entry, otherwise append while fewer than 5 are stored
                        if (indexA != -1) {
                            configList.a().set(indexA, configResponse.a());
                        } else if (configList.a().size() < 5) {
                            configList.a().add(configResponse.a());
                        } else {
                            // With a full list and no match, the last element is dropped and the
                            // new entry goes to the front, keeping five. For example, [A, B, C, D,
                            // E] plus F becomes [F, A, B, C, D].
                            configList.a().remove(configList.a().size() - 1);
                            configList.a().add(0, configResponse.a());
                        }
                    }
                } else {
                    configList = new g_2();
                    configList.a().add(configResponse.a());
                }

                // The list and the selected entry share one editor, so a single apply() writes
                // both.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("configList", (new Gson()).toJson(configList));
                editor.putString("config", (new Gson()).toJson(configResponse.a()));
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AssistLogs.printLog("EXCEPTION", e);
        }
    }
}
