/*
 * Shows a BMI result and a body-fat result from values passed in the launching Intent, and lets
 * the user share either result to WeChat. onCreate binds the views, then showBmiResult and
 * showBodyFatResult read the extras "bmi", "m", "user", "wo" and "age", fill the two cards and
 * start the ring animation. Both must run before any click, because the share methods and the ring
 * replay read their text back from those views instead of recomputing it. Throughout, the gender
 * extra "m" picks branches only by an exact match to "男" or "女". One WeChat SDK handle, created in
 * onCreate, serves all four share buttons.
 */
package com.lanvora.calculator;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvora.calculator.circle.CircleBar;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BmiR extends BaseActivity implements View.OnClickListener{
    /**
     * WeChat SDK handle, created and registered in onCreate before any click can reach onClick;
     * every share case checks it for an installed client before sending.
     */
    private IWXAPI api;
    /**
     * Share buttons: each plain pair member passes flag 0 (chat session), and each one whose name
     * ends in q passes flag 1 (timeline).
     */
    private LinearLayout shareBmiWxLayout;
    private LinearLayout shareBmiWxqLayout;
    private LinearLayout shareFatWxLayout;
    private LinearLayout shareFatWxqLayout;
    private RelativeLayout chartLayout;
    private TextView userName;
    private TextView genderLabel;
    private TextView bmiCategory;
    private TextView bmiValue;
    private TextView bodyDescription;
    private TextView weightText;
    private LinearLayout statusLayout;
    private ImageView avatarImage;
    private TextView adviceText;
    /**
     * Ring chart for the body-fat percentage; its maximum is set to 100 before each animation, so
     * the whole-number percent maps straight onto it.
     */
    private CircleBar circleBar;
    private TextView bodyFatText;
    private TextView bodyFatCategory;
    private TextView bodyFatValue;
    private LinearLayout fatStatusLayout;
    /**
     * Only read in onBackPressed; while it is null the default back handling runs.
     */
    private ViewPager viewPager;
    private RelativeLayout backLayout;
    private RelativeLayout backTextLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView adds content, so this call
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bresult);
        // Registers the app id with the WeChat SDK, which has to happen before sendReq is used in
        // the share methods.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        shareBmiWxLayout=(LinearLayout) findViewById(R.id.sharebmiwx);
        shareBmiWxqLayout=(LinearLayout) findViewById(R.id.sharebmiwxq);
        shareFatWxLayout=(LinearLayout) findViewById(R.id.sharebfrwx);
        shareFatWxqLayout=(LinearLayout) findViewById(R.id.sharebfrwxq);
        circleBar=(CircleBar) findViewById(R.id.circle);
        bodyFatText=(TextView) findViewById(R.id.tz);
        bodyFatCategory=(TextView) findViewById(R.id.tby);
        bodyFatValue=(TextView) findViewById(R.id.tbu);
        fatStatusLayout=(LinearLayout) findViewById(R.id.tzs);
        bmiValue=(TextView) findViewById(R.id.r);
        bmiCategory=(TextView) findViewById(R.id.rb);
        userName=(TextView) findViewById(R.id.ru);
        genderLabel=(TextView) findViewById(R.id.rm);
        weightText=(TextView) findViewById(R.id.rw);
        statusLayout=(LinearLayout)findViewById(R.id.rs);
        bodyDescription=(TextView) findViewById(R.id.rbs);
        adviceText=(TextView) findViewById(R.id.rj);
        avatarImage=(ImageView) findViewById(R.id.rim);
        // The views must be bound first, because both methods write into the fields found above;
        // showBodyFatResult also binds chartLayout itself.
        showBmiResult();
        showBodyFatResult();
        shareBmiWxLayout.setOnClickListener(this);
        shareBmiWxqLayout.setOnClickListener(this);
        shareFatWxLayout.setOnClickListener(this);
        shareFatWxqLayout.setOnClickListener(this);
        backLayout=(RelativeLayout) findViewById(R.id.back);
        backTextLayout=(RelativeLayout) findViewById(R.id.backt);
        // Tapping the BMI number or the body-fat text opens an explanation dialog rather than
        // sharing.
        bmiValue.setOnClickListener(this);
        bodyFatText.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        backTextLayout.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Each share case returns early with a toast when no WeChat client is installed, so
        // nothing is sent. Otherwise it sends and then toasts straight away, without waiting for
        // any reply from WeChat.
        switch (v.getId()) {
        case R.id.sharebmiwx: {
            if (!api.isWXAppInstalled()) { 
                showShortToast("您还未安装微信客户端");  
                return;

                }                  

                      shareBmiToWeChat(0);
                      showShortToast("分享中…");

              break;
          }
        case R.id.sharebmiwxq: {
              if (!api.isWXAppInstalled()) { 
                  showShortToast("您还未安装微信客户端");  
                  return;

                  }                  

                        shareBmiToWeChat(1);
                        showShortToast("分享中…");

                break;
            }
        case R.id.tz:
            // The explanation dialogs pass a null positive listener, so their button only
            // dismisses the dialog.
            new AlertDialog.Builder(this).setTitle("什么是体脂率？(BFR)").setMessage("体脂率是指人体内脂肪重量在人体总体重中所占的比例，又称体脂百分数，它反映人体内脂肪含量的多少。").setPositiveButton("知道了", null).show();
            break;
  case R.id.sharebfrwx: {
              if (!api.isWXAppInstalled()) { 
                  showShortToast("您还未安装微信客户端");  
                  return;

                  }                  

                        shareBodyFatToWeChat(0);

            Toast.makeText(this, "分享中…", Toast.LENGTH_SHORT).show();
           
                break;
            }
        
        case  R.id.sharebfrwxq: {
              if (!api.isWXAppInstalled()) { 
                  showShortToast("您还未安装微信客户端");  
                  return;

                  }                  

                        shareBodyFatToWeChat(1);

            showShortToast("分享中…");
           
                break;
            }
            
       case R.id.r:
           new AlertDialog.Builder(this).setTitle("什么是体重指数？(BMI)").setMessage(" BMI指数（即身体质量指数，简称体质指数又称体重，英文为Body Mass Index，简称BMI），是用体重公斤数除以身高米数平方得出的数字，是目前国际上常用的衡量人体胖瘦程度以及是否健康的一个标准。主要用于统计用途，当我们需要比较及分析一个人的体重对于不同高度的人所带来的健康影响时，BMI值是一个中立而可靠的指标。").setPositiveButton("知道了", null).show();
           break;
       // Both back views close the screen directly with finish, bypassing onBackPressed and its
       // pager check.
       case R.id.back:
       case R.id.backt:
           finish();
           break;
        default:
            break;
        }
    }
    /**
     * Fills the BMI card. Gender "男" or "女" picks the name suffix, avatar and texts; any other
     * value leaves them as laid out, while the BMI string and weight are still shown. The bands
     * are separate ifs that never overlap, so at most one sets the category: <18.5, [18.5,24),
     * [24,28), [28,30), [30,40) and >=40.
     */
    private void showBmiResult(){
        // Preconditions: the launcher must put "bmi", "m", "user" and "wo" as strings. A missing
        // or non-numeric "bmi" makes parseDouble throw, and a missing "m" makes gender.equals
        // throw, either of which aborts onCreate.
        final Intent intent=getIntent();
        String bmiv=intent.getStringExtra("bmi");
        String gender=intent.getStringExtra("m");
        String name=intent.getStringExtra("user");
        String weight=intent.getStringExtra("wo");
        double bmi=Double.parseDouble(bmiv);
        // Blue, yellow and pink mark the under, over and obese bands; the normal band uses the
        // abtab drawable instead, so the background kind depends on the band.
        int colorUnder=getResources().getColor(R.color.blue);
        int colorOverWeight=getResources().getColor(R.color.yellow);
        int colorObese=getResources().getColor(R.color.pink);
        if(gender.equals("男")){
            userName.setText(name+"先生");
            avatarImage.setBackground(getResources().getDrawable(R.drawable.male2));
            if(bmi>=18.5&&bmi<24){
                statusLayout.setBackground(getResources().getDrawable(R.drawable.abtab));
                bodyDescription.setText("穿衣显瘦\n脱衣有肉");
                adviceText.setText("保持住，有空再练点胸肌出来");
                bmiCategory.setText("正常");
            }
            if(bmi<18.5){
                     statusLayout.setBackgroundColor(colorUnder);
                    bodyDescription.setText("看着我们瘦\n骨头里面都是肉");
                     adviceText.setText("多吃点吧，稍微有点肉妹子才喜欢");
                     bmiCategory.setText("偏瘦 排骨型");
            }
            if(bmi>=24&&bmi<28){
                      statusLayout.setBackgroundColor(colorOverWeight);
                      bodyDescription.setText("属于微胖");
                     adviceText.setText("不用刻意减肥，适当控制体重");
                     bmiCategory.setText("偏重");
            }
            if(bmi>=28&&bmi<30){
                     statusLayout.setBackgroundColor(colorObese);
                     adviceText.setText("还是少吃点，注意多运动");
                     bodyDescription.setText("胖子有福气\n都快赶上八戒啦");
                     bmiCategory.setText("肥胖(轻度)");
            }
            if(bmi>=30&&bmi<40){
                  statusLayout.setBackgroundColor(colorObese);
                  adviceText.setText("还是少吃点，注意多运动");
                  bodyDescription.setText("胖子冬暖夏凉\n八戒，为师找你好久啦");
                  bmiCategory.setText("肥胖(中度)");
            }
            if(bmi>=40){
                  statusLayout.setBackgroundColor(colorObese);
                  bodyDescription.setText("胖子比较耐打\n怎么比八戒都胖啦");
                  adviceText.setText("真的，还是少吃点，注意多运动");
                  bmiCategory.setText("肥胖(重度)");
            }
          }
        // The female branch keeps the male band edges and colours. Only the name suffix, avatar
        // and wording differ, and its three obese bands share one description and one advice line.
        if(gender.equals("女")){
             userName.setText(name+"女士");
             avatarImage.setBackground(getResources().getDrawable(R.drawable.male1));
             if(bmi>=18.5&&bmi<24){
                 statusLayout.setBackground(getResources().getDrawable(R.drawable.abtab));
                 bodyDescription.setText("标准中的标准\n女神中的女神");
                 adviceText.setText("保持住，有空再练个马甲线出来");
                 bmiCategory.setText("正常");
             }
             if(bmi<18.5){
                     statusLayout.setBackgroundColor(colorUnder);
                     bodyDescription.setText("骨干身材\n没有一丝赘肉");
                     adviceText.setText("肉太少老的快,稍微补补吧");
                     bmiCategory.setText("偏瘦");
             }
             if(bmi>=24&&bmi<28){
                       statusLayout.setBackgroundColor(colorOverWeight);
                       bodyDescription.setText("女人就要稍微有点肉的身材");
                     adviceText.setText("不用刻意减肥，适当控制体重");
                     bmiCategory.setText("偏重");
             }
             if(bmi>=28&&bmi<30){
                      statusLayout.setBackgroundColor(colorObese);
                      adviceText.setText("还是少吃点，注意多运动");
                      bodyDescription.setText("有一种胖叫做霸气");
                      bmiCategory.setText("肥胖(轻度)");
             }
             if(bmi>=30&&bmi<40){
                   statusLayout.setBackgroundColor(colorObese);
                   adviceText.setText("还是少吃点，注意多运动");
                   bodyDescription.setText("有一种胖叫做霸气");
                   bmiCategory.setText("肥胖(中度)");
             }
             if(bmi>=40){
                   statusLayout.setBackgroundColor(colorObese);
                   adviceText.setText("还是少吃点，注意多运动");
                   bodyDescription.setText("有一种胖叫做霸气");
                   bmiCategory.setText("肥胖(重度)");
             }
         }
        // The BMI is shown as the raw extra string, so its formatting is whatever the caller
        // produced; the weight likewise only gains a Kg suffix.
        bmiValue.setText(bmiv);
        weightText.setText(weight+"Kg");
       }
    /**
     * Estimates body fat from BMI and age and shows it both to one decimal and as a whole number.
     * It then picks a category from a table chosen by gender and age, starts the ring animation,
     * and sets the ring's tap-to-replay listener. Besides "bmi" and "m" it needs "age" as a
     * numeric string; because age is parsed as a double, fractional ages are accepted.
     */
    private void showBodyFatResult(){
        final Intent intent=getIntent();            
        final  String bmiv=intent.getStringExtra("bmi");
        final  String gender=intent.getStringExtra("m");
        String age=intent.getStringExtra("age");
        // Parsed again from the same extra, so this method does not depend on values kept by
        // showBmiResult.
        double bmi= Double.parseDouble(bmiv);
        double ageYears= Double.parseDouble(age);
        int colorUnder=getResources().getColor(R.color.blue);
        int colorOverWeight=getResources().getColor(R.color.yellow);
        int colorObese=getResources().getColor(R.color.pink);
        if(gender.equals("男")){
         // Male estimate is 1.2×BMI + 0.23×age − 16.2. Example: BMI 22 and age 30 give 26.4 + 6.9
         // − 16.2 = 17.1, which the 18–39 table below places in [16,21), 偏重 on yellow. Results of
         // 100 or more are capped at 100.
         double bodyFat=1.2*bmi+(0.23*ageYears-5.4-10.8);
         if(bodyFat>=100){
              bodyFat=100;
         }
         // The one-decimal format uses US symbols so its output has a dot separator that
         // Double.parseDouble can read back below; the whole-number format prints no separator at
         // all.
         DecimalFormat df=new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
         DecimalFormat df1=new DecimalFormat("#");      
         bodyFatText.setText(df.format(bodyFat)+"%");
         // roundedFat feeds both the large number and Integer.parseInt for the ring. DecimalFormat
         // rounds half-even, so 17.1 becomes "17".
         String roundedFat=df1.format(bodyFat);
         bodyFatValue.setText(roundedFat);
         // The bands compare the one-decimal value the user sees, not the raw estimate. For ages
         // 0–18, a raw 6.17 shows as 6.2 and therefore lands in 理想 rather than 偏瘦.
         double value=Double.parseDouble(df.format(bodyFat));
         // Ages 0–18 use a five-step table in which 理想 and 正常 both use the abtab drawable. Age 18
         // also matches the next block, which runs later and overwrites the category, so an
         // 18-year-old is graded by the adult table.
         if(ageYears>=0&&ageYears<=18){
             if(value>=0&&value<6.2){
                 fatStatusLayout.setBackgroundColor(colorUnder);
                 bodyFatCategory.setText("偏瘦");
             }
             if(value>=6.2&&value<14.3){
                 fatStatusLayout.setBackground(getResources().getDrawable(R.drawable.abtab));
                 bodyFatCategory.setText("理想");
             }
             if(value>=14.3&&value<20.2){
                 fatStatusLayout.setBackground(getResources().getDrawable(R.drawable.abtab));
                 bodyFatCategory.setText("正常");
             }
             if(value>=20.2&&value<=24.9){
                 fatStatusLayout.setBackgroundColor(colorObese);
                 bodyFatCategory.setText("肥胖");
             }
             if(value>24.9){
                 fatStatusLayout.setBackgroundColor(colorObese);
                 bodyFatCategory.setText("严重肥胖");
             }
         }
         // The adult tables (18–39, 40–59, 60 and up) keep the same five steps with edges rising
         // with age; for example, the lean ceiling goes 10, 11, 13.
         if(ageYears>=18&&ageYears<=39){
             if(value>=0&&value<10){
                 fatStatusLayout.setBackgroundColor(colorUnder);
                 bodyFatCategory.setText("偏瘦");
             }
             if(value>=10&&value<16){
                 fatStatusLayout.setBackground(getResources().getDrawable(R.drawable.abtab));
                 bodyFatCategory.setText("正常");
             }
             if(value>=16&&value<21){
                 fatStatusLayout.setBackgroundColor(colorOverWeight);
                 bodyFatCategory.setText("偏重");
             }
             if(value>=21&&value<=26){
                 fatStatusLayout.setBackgroundColor(colorObese);
                 bodyFatCategory.setText("肥胖");
             }
             if(value>26){
                 fatStatusLayout.setBackgroundColor(colorObese);
                 bodyFatCategory.setText("严重肥胖");
             }
         }
                  if(ageYears>=40&&ageYears<=59){
                      if(value>=0&&value<11){
                          fatStatusLayout.setBackgroundColor(colorUnder);
                          bodyFatCategory.setText("偏瘦");
                      }
                      if(value>=11&&value<17){
                          fatStatusLayout.setBackground(getResources().getDrawable(R.drawable.abtab));
                          bodyFatCategory.setText("正常");
                      }
                      if(value>=17&&value<22){
                          fatStatusLayout.setBackgroundColor(colorOverWeight);
                          bodyFatCategory.setText("偏重");
                      }
                      if(value>=22&&value<=27){
                          fatStatusLayout.setBackgroundColor(colorObese);
                          bodyFatCategory.setText("肥胖");
                      }
                      if(value>27){
                          fatStatusLayout.setBackgroundColor(colorObese);
                          bodyFatCategory.setText("严重肥胖");
                      }
                  }
                  if(ageYears>=60){
                      if(value>=0&&value<13){
                          fatStatusLayout.setBackgroundColor(colorUnder);
                          bodyFatCategory.setText("偏瘦");
                      }
                      if(value>=13&&value<19){
                          fatStatusLayout.setBackground(getResources().getDrawable(R.drawable.abtab));
                          bodyFatCategory.setText("正常");
                      }
                      if(value>=19&&value<24){
                          fatStatusLayout.setBackgroundColor(colorOverWeight);
                          bodyFatCategory.setText("偏重");
                      }
                      if(value>=24&&value<=29){
                          fatStatusLayout.setBackgroundColor(colorObese);
                          bodyFatCategory.setText("肥胖");
                      }
                      if(value>29){
                          fatStatusLayout.setBackgroundColor(colorObese);
                          bodyFatCategory.setText("严重肥胖");
                      }
                  }
    
      
        // Runs only after a category has been set, because the category and percentage texts are
        // passed to the ring along with the whole-number percent.
        circleBar.setMaxstepnumber(100);
        circleBar.animateProgress(Integer.parseInt(roundedFat), 800,bodyFatCategory.getText().toString(),bodyFatText.getText().toString());
        }
        if(gender.equals("女")){
            // The female estimate drops the 10.8 term. The same BMI 22 and age 30 give 27.9, which
            // the 18–39 female table places in [27,34), 偏重.
            double bodyFat=1.2*bmi+(0.23*ageYears-5.4-0);
            if(bodyFat>=100){
                bodyFat=100;
            }
            DecimalFormat df=new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
            DecimalFormat df1=new DecimalFormat("#");
            bodyFatText.setText(df.format(bodyFat)+"%");
            String roundedFat=df1.format(bodyFat);
            bodyFatValue.setText(roundedFat);
            double value=Double.parseDouble(df.format(bodyFat));
            // The female tables follow the male structure with higher edges; for 18–39, for
            // example, 正常 is [20,27) against the male [10,16).
            if(ageYears>=0&&ageYears<=18){
                if(value>=0&&value<17.7){
                    fatStatusLayout.setBackgroundColor(colorUnder);
                    bodyFatCategory.setText("偏瘦");
                }
                if(value>=17.7&&value<23.2){
                    fatStatusLayout.setBackground(getResources().getDrawable(R.drawable.abtab));
                    bodyFatCategory.setText("理想");
                }
                if(value>=23.2&&value<30.2){
                    fatStatusLayout.setBackground(getResources().getDrawable(R.drawable.abtab));
                    bodyFatCategory.setText("正常");
                }
                if(value>=30.2&&value<=34.6){
                    fatStatusLayout.setBackgroundColor(colorObese);
                    bodyFatCategory.setText("肥胖");
                }
                if(value>34.6){
                    fatStatusLayout.setBackgroundColor(colorObese);
                    bodyFatCategory.setText("严重肥胖");
                }
            }
            if(ageYears>=18&&ageYears<=39){
                if(value>=0&&value<20){
                    fatStatusLayout.setBackgroundColor(colorUnder);
                    bodyFatCategory.setText("偏瘦");
                }
                if(value>=20&&value<27){
                    fatStatusLayout.setBackground(getResources().getDrawable(R.drawable.abtab));
                    bodyFatCategory.setText("正常");
                }
                if(value>=27&&value<34){
                    fatStatusLayout.setBackgroundColor(colorOverWeight);
                    bodyFatCategory.setText("偏重");
                }
                if(value>=34&&value<=39){
                    fatStatusLayout.setBackgroundColor(colorObese);
                    bodyFatCategory.setText("肥胖");
                }
                if(value>39){
                    fatStatusLayout.setBackgroundColor(colorObese);
                    bodyFatCategory.setText("严重肥胖");
                }
            }
                     if(ageYears>=40&&ageYears<=59){
                         if(value>=0&&value<21){
                             fatStatusLayout.setBackgroundColor(colorUnder);
                             bodyFatCategory.setText("偏瘦");
                         }
                         if(value>=21&&value<28){
                             fatStatusLayout.setBackground(getResources().getDrawable(R.drawable.abtab));
                             bodyFatCategory.setText("正常");
                         }
                         if(value>=28&&value<35){
                             fatStatusLayout.setBackgroundColor(colorOverWeight);
                             bodyFatCategory.setText("偏重");
                         }
                         if(value>=35&&value<=40){
                             fatStatusLayout.setBackgroundColor(colorObese);
                             bodyFatCategory.setText("肥胖");
                         }
                         if(value>40){
                             fatStatusLayout.setBackgroundColor(colorObese);
                             bodyFatCategory.setText("严重肥胖");
                         }
                     }
                     if(ageYears>=60){
                         if(value>=0&&value<22){
                             fatStatusLayout.setBackgroundColor(colorUnder);
                             bodyFatCategory.setText("偏瘦");
                         }
                         if(value>=22&&value<29){
                             fatStatusLayout.setBackground(getResources().getDrawable(R.drawable.abtab));
                             bodyFatCategory.setText("正常");
                         }
                         if(value>=29&&value<36){
                             fatStatusLayout.setBackgroundColor(colorOverWeight);
                             bodyFatCategory.setText("偏重");
                         }
                         if(value>=36&&value<=41){
                             fatStatusLayout.setBackgroundColor(colorObese);
                             bodyFatCategory.setText("肥胖");
                         }
                         if(value>41){
                             fatStatusLayout.setBackgroundColor(colorObese);
                             bodyFatCategory.setText("严重肥胖");
                         }
                     }
            
        
               // Same animation call as the male branch; it uses this branch's own roundedFat,
               // since each branch declares its own.
               circleBar.setMaxstepnumber(100);
                circleBar.animateProgress(Integer.parseInt(roundedFat), 800,bodyFatCategory.getText().toString(),bodyFatText.getText().toString());
        
         
        }
        // Bound here rather than in onCreate. The replay parses the whole-number text back from
        // bodyFatValue, so that view must hold a plain integer string or parseInt throws.
        chartLayout=(RelativeLayout) findViewById(R.id.tcp);
        // 点击圆环时重新播放体脂率动画
        chartLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
              
                circleBar.setMaxstepnumber(100);
                circleBar.animateProgress(Integer.parseInt(bodyFatValue.getText().toString()), 800,bodyFatCategory.getText().toString(),bodyFatText.getText().toString());
            }
        });
        
    }
    /**
     * Title and description are read back from the BMI views, so this only carries real values
     * after showBmiResult has run. A gender other than "男" or "女" sends no thumbnail.
     */
    private void shareBmiToWeChat( int flag) {    //分享BMI结果到微信，flag为0或1选择分享场景
         // Gender is re-read from the Intent only to choose the thumbnail image.
         final Intent intent=getIntent();            
         final  String gender=intent.getStringExtra("m");
    // Wraps the link in a web page object so the message can carry a title, description and
    // thumbnail with it.
    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.lanvora.calculator&fromcase=40002";  //应用宝地址
    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title ="我的体重指数是"+bmiValue.getText().toString()+"，属于" +bmiCategory.getText().toString()+ "范围。快来瞧瞧吧！";
    msg.description=bodyDescription.getText().toString()+ "。算一算就知道你是否是胖.是瘦.还是正常，为你的健康保驾护航。快来试试吧！";
    if(gender.equals("男")){
        msg.setThumbImage((BitmapFactory.decodeResource(getResources(), R.drawable.male2)));
    }
    if(gender.equals("女")){
        msg.setThumbImage((BitmapFactory.decodeResource(getResources(), R.drawable.male1)));
    }
   
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = String.valueOf(System.currentTimeMillis()); //transaction字段用于唯一标识一个请求
    req.message = msg;
    // Any flag other than 0 maps to the timeline scene.
    req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
    // The caller in onClick shows its toast as soon as this returns.
    api.sendReq(req);
    }
    /**
     * Has the same message shape as shareBmiToWeChat, but the title is read back from the body-fat
     * percentage and category views, so it depends on showBodyFatResult having run. The
     * description is fixed text, and thumbnails follow the same gender rule.
     */
    private void shareBodyFatToWeChat( int flag) {    //分享体脂率结果到微信，flag为0或1选择分享场景
        final Intent intent=getIntent();            
        final  String gender=intent.getStringExtra("m");
   WXWebpageObject webpage = new WXWebpageObject();
   webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.lanvora.calculator&fromcase=40002";  //应用宝地址
   WXMediaMessage msg = new WXMediaMessage(webpage);
   msg.title ="我的体脂率是"+bodyFatText.getText().toString()+"，属于" +bodyFatCategory.getText().toString()+ "状态。快来瞧瞧吧！";
   msg.description="算一算就知道你是否是胖.是瘦.还是正常，为你的健康保驾护航。快来试试吧！";
   if(gender.equals("男")){
       msg.setThumbImage((BitmapFactory.decodeResource(getResources(), R.drawable.male2)));
   }
   if(gender.equals("女")){
       msg.setThumbImage((BitmapFactory.decodeResource(getResources(), R.drawable.male1)));
   }
  
   SendMessageToWX.Req req = new SendMessageToWX.Req();
   req.transaction = String.valueOf(System.currentTimeMillis()); //transaction字段用于唯一标识一个请求
   req.message = msg;
   // Uses the same scene mapping as the BMI share.
   req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
   api.sendReq(req);
   }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and routes it through onBackPressed so that the pager check
        // applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed(); 
            return true;
           }
        
          return super.onKeyDown(keyCode, event);
       
    }
    @Override
    public void onBackPressed() {      //返回键
        // Steps the pager back one page when a pager is set and not on its first page; otherwise
        // the default handling closes the activity.
        if(viewPager!=null&&viewPager.getCurrentItem()!=0){
           viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
        }else{
            super.onBackPressed();
        }
    }
   
   int pageIndex=0;
   }
