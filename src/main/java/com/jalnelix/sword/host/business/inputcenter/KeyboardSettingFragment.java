/*
 * Keyboard settings page that combines route rows, dialog launchers and four on/off switches.
 * onContentFrameCreated connects the rows to onClick. It also gives each switch its starting state
 * from ImeUserConfig or KeyboardConfig, plus a listener that writes the new choice back. The
 * correction and fuzziness switches also sync user data and reconfigure RimeManager before storing
 * their flag. onClick opens tag routes, shows two dialogs, and opens the fuzziness customisation
 * route only when the fuzziness check passes.
 */
package com.jalnelix.sword.host.business.inputcenter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.badge.ImeUserConfig;
import com.jalnelix.sword.common.util.badge.KeyboardConfig;
import com.jalnelix.sword.common.view.RouteView;
import com.jalnelix.sword.common.view.SlideSwitch;
import com.jalnelix.sword.host.business.mine.KeyPressFeedbackFragment;
import com.jalnelix.sword.host.view.frame.IMEBaseFragment;
import com.jalnelix.sword.keyboard.util.rime.RimeManager;

public class KeyboardSettingFragment extends IMEBaseFragment implements View.OnClickListener {

    private SlideSwitch autoMatchSwitch;
    private SlideSwitch correctSwitch;
    private SlideSwitch fuzzinessSwitch;
    private SlideSwitch scrollTypeSwitch;

    @Override
    public int getContentLayoutRes() {
        return R.layout.fragment_keyboard_setting;
    }

    @Override
    protected void onContentFrameCreated(FrameLayout contentFrame) {
        super.onContentFrameCreated(contentFrame);
        // Skips all binding when the fragment has no context or activity, which leaves the switch
        // fields null and no row wired.
        if (getContext() == null || getActivity() == null) return;
        RouteView select = (RouteView) contentFrame.findViewById(R.id.ime_config_keyboard_select);
        select.setInfoText("全键盘、九宫格");
        select.setOnClickListener(this);

        RouteView toolbar = (RouteView) contentFrame.findViewById(R.id.ime_config_keyboard_toolbar);
        toolbar.setInfoText("常用工具配置");
        toolbar.setOnClickListener(this);

        RouteView symbolDiy = (RouteView) contentFrame.findViewById(R.id.ime_config_symbol_diy);
        symbolDiy.setOnClickListener(this);

        RouteView keypressFeedback = (RouteView) contentFrame.findViewById(R.id.ime_config_keypress_feedback);
        keypressFeedback.setOnClickListener(this);

        RouteView candidateSize = (RouteView) contentFrame.findViewById(R.id.ime_config_candidate_size);
        candidateSize.setOnClickListener(this);

        autoMatchSwitch = (SlideSwitch) contentFrame.findViewById(R.id.switch_keyboard_auto_match);
        // A stored value of 0 means on and 1 means off. The switch starts on only when
        // getAutoSymbolMatch returns 0, and the listener writes back 0 or 1 to match.
        autoMatchSwitch.setState(ImeUserConfig.getAutoSymbolMatch(getActivity()) == 0);
        autoMatchSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void onSwitchOn() {
                ImeUserConfig.setAutoSymbolMatch(getActivity(), 0);
            }

            @Override
            public void onSwitchOff() {
                ImeUserConfig.setAutoSymbolMatch(getActivity(), 1);
            }
        });

        correctSwitch = (SlideSwitch) contentFrame.findViewById(R.id.switch_correct);
        // Starts on when isCorrectSwitchDisabled returns true. The listener stores 0 for on and 1
        // for off.
        correctSwitch.setState(ImeUserConfig.isCorrectSwitchDisabled(getContext()));
        correctSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void onSwitchOn() {
                // Both handlers run the same steps in the same order: sync user data, change the
                // correction setting, init the engine with the application context, then store the
                // flag. Keep the two handlers in step when editing either one.
                RimeManager.syncUserData();
                RimeManager.enableCorrect(getActivity().getApplicationContext());
                RimeManager.init(getActivity().getApplicationContext());
                ImeUserConfig.setCorrectSwitch(getActivity(), 0);
            }

            @Override
            public void onSwitchOff() {
                RimeManager.syncUserData();
                RimeManager.disableCorrect(getActivity().getApplicationContext());
                RimeManager.init(getActivity().getApplicationContext());
                ImeUserConfig.setCorrectSwitch(getActivity(), 1);
            }
        });

        fuzzinessSwitch = (SlideSwitch) contentFrame.findViewById(R.id.switch_fuzziness);
        // Follows the correction pattern. On applies the enabled algebra and off applies the base
        // algebra, both before init. The flag is stored last, as 0 for on and 1 for off.
        fuzzinessSwitch.setState(ImeUserConfig.isFuzzinessDisabled(getActivity()));
        fuzzinessSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void onSwitchOn() {
                RimeManager.syncUserData();
                RimeManager.applyEnabledAlgebra(getActivity().getApplicationContext());
                RimeManager.init(getActivity().getApplicationContext());
                ImeUserConfig.setFuzzinessSwitch(getActivity(), 0);
            }

            @Override
            public void onSwitchOff() {
                RimeManager.syncUserData();
                RimeManager.applyBaseAlgebra(getActivity().getApplicationContext());
                RimeManager.init(getActivity().getApplicationContext());
                ImeUserConfig.setFuzzinessSwitch(getActivity(), 1);
            }
        });

        RouteView fuzzinessDiy = (RouteView) contentFrame.findViewById(R.id.ime_fuzziness_diy);
        fuzzinessDiy.setOnClickListener(this);

        scrollTypeSwitch = (SlideSwitch) contentFrame.findViewById(R.id.switch_scroll_type);
        // Unlike the other switches, this state lives in KeyboardConfig and the listener stores no
        // number. On selects the alternate scroll type and off selects the default.
        scrollTypeSwitch.setState(KeyboardConfig.isScrollTypeAlt(getActivity().getApplicationContext()));
        scrollTypeSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void onSwitchOn() {
                KeyboardConfig.setScrollTypeAlt(getActivity().getApplicationContext());
            }

            @Override
            public void onSwitchOff() {
                KeyboardConfig.setScrollTypeDefault(getActivity().getApplicationContext());
            }
        });
    }

    @Override
    protected boolean isTopBarEnabled() {
        return true;
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "示例键盘";
    }

    @Override
    protected boolean isDividerAlwaysShown() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Returns before any branch when the fragment is detached, because every branch needs the
        // activity.
        if (getActivity() == null) return;
        switch (id) {
            case R.id.ime_config_keyboard_select:
                JumpNavigator.openUrl(getActivity(),JumpNavigator.buildJumpUrl((String)v.getTag()));
                break;
            case R.id.ime_config_keypress_feedback:
                // A new dialog instance is created on every tap and shown under the tag
                // "keypress".
                KeyPressFeedbackFragment kpf = new KeyPressFeedbackFragment();
                kpf.show(getActivity().getFragmentManager(), "keypress");
                break;
            case R.id.ime_config_candidate_size:
                // CandidateSizeDialogFragment extends android.app.DialogFragment, so it is shown
                // through the activity's framework getFragmentManager rather than a support
                // manager.
                CandidateSizeDialogFragment csf = new CandidateSizeDialogFragment();
                csf.show(getActivity().getFragmentManager(), "candidate_size");
                break;
            case R.id.ime_config_keyboard_toolbar:
                JumpNavigator.openUrl(getActivity(),JumpNavigator.buildJumpUrl((String)v.getTag()));
                break;
            case R.id.ime_config_symbol_diy:
                JumpNavigator.openUrl(getActivity(),JumpNavigator.buildJumpUrl((String)v.getTag()));
                break;
            case R.id.ime_fuzziness_diy:
                // Uses the same call that gave the fuzziness switch its starting state. The route
                // opens only when that check returns true, and a short toast appears otherwise.
                if (ImeUserConfig.isFuzzinessDisabled(getActivity().getApplicationContext())) {
                    JumpNavigator.openUrl(getActivity(),JumpNavigator.buildJumpUrl((String)v.getTag()));
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "请先开启模糊拼音开关", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }
}
