/**
 * Holds the game's display strings: one large table in allStrings that is read by position, plus
 * fixed strings and team names. The constructor sets variant and fixedStrings; init then fills
 * playerTeam and calls loadCaptions, which copies fixed index ranges of allStrings into the
 * grouped arrays used by the menus. Those arrays stay null or unfilled until init has run. Because
 * every group is read by a numeric index, adding or removing an entry in allStrings shifts every
 * later group.
 */
class GameText {
  static String variant;
  String[] st_captionSelect, st_captionNext, sr_caption, s_caption, r_raceCaption, r_gpCaption;
  /**
   * Four lists of option values; loadCaptions replaces the rows with lengths 2, 2, 2 and 3.
   */
  String[][] o_values = new String[4][1];
  String[] im_items = new String[3];
  /**
   * Track names split into parts: rows of 2, 3 and 2 strings once loadCaptions runs.
   */
  String[][] trackName = new String[3][1];
  String[][] playerTeam = new String[10][1];
  String[] bestGamePlayers = new String[3];
  /**
   * Static, so it is shared by every instance and filled again on each constructor call.
   */
  static String[] fixedStrings = new String[7];
  static int extraCount;
  /**
   * Twenty entries in two blocks of ten, the same count as the rows of playerTeam.
   */
  static String[] riderInfo = {"Honda", "Yamaha", "Yamaha", "Yamaha" , "Yamaha", "Honda", "Suzuki", "Honda", "Suzuki" , "Yamaha" ,"Valentino Rossi" ,"Max Biaggi", "Shinya Nakano" ,"Carlos Checa", "Norick Abe" ,"Alex Criville" ,"Sete Gibernau", "Tohru Ukawa", "Kenny Roberts","Garry McCoy"};
  
  /**
   * Group boundaries read by position: track names 34-40, names for bestGamePlayers 41-43, option
   * values 58-66, im_items 72-74, captions 75-86, country names 87-97, and credit lines from 98 to
   * the end.
   */
  static String[] allStrings = {
      "SELECT","CANCEL","BACK","YES","NO","SAVE","HELP","PAUSE",
      "Help", "About","Player", "", "","","","Race Over","Time limit exceeded.",
      "Grand Prix",
      "Are you sure you want to exit Grand Prix mode?",
      "Do you wish to save the game?",
      "Cannot save configuration",
      "Load Game",
      "No game to load!",
      "Cannot save the game",
      "Grand Prix is completed in "," min!",
      "\nYou are a record holder in the Time Ranking table of the quickest racers!\nEnter your name:",
      "Save Game","Game saved","Main Menu","Paused","Credits","Options","Go!",
      "AFRICA'S","GRAND PRIX", "GRAN PREMIO", "DE LA COMUNITAT","VALENCIANA","RIO","GRAND PRIX",
      "Kenny", "Max", "Alex",
      
      "Name", "Country", "Machine", "Laps", "Length", "Best",
      "Sound","Acceleration","Brakes","Difficulty","Best Scores","Credits","Load Game","About",
      "On","Off","Auto","Manual","Auto","Manual", "Easy","Medium","Hard",      
      "Quick Race","Time Attack","Grand Prix","Options","Help", "Continue","Restart","Exit",
      "Select", "Track", "Next", "Race", "Select", "Rider", "Time", "Ranking", "Race", "Ranking", "Grand Prix", "Ranking",
      "","Italy","Italy","Japan","Spain","Japan","Spain","Spain", "Japan", "USA", "Australia",
      "NORTHWIND TEAM", "", "Producer:", "Alan Brook", "", 
      "Associate Producer:", "Dana Ferris", "", "Product Manager:", "Evan Holt ", "",
      "Associate Legal", "Counsel:", "Gina Marsh", "", "Senior Testers:",
      "Ivan Lowe", "Kyle Nash", "", "Testers:", "Liam R. Pratt",
      "Owen Quill", "Paul Reyes", "Rafael Stone", "Simon Tarrant",
      "", "QA Technician:", "Tomas Vance", "", "QA Database", "Administrator:",
      "Ulrich Webb", "", "QA Manager:", "Vera Yates", "", "Director of",
      "Quality Assurance:", "Walter K. Zane", "", "Special thanks:",
      "Campioni Ventures,", "Ltd. and Dorna", "Sports, S.L.", "", "BLUEFIN TEAM",
      "", "Programmer:", "Adrian Bell", "", "Artists:", "Boris Crane",
      "Cyril Dunn", "", "Producers:", "Derek Ellis", "Felix Grant",
      "George Hale", "", "Exec Producer:", "Henry Irwin"
  }; 
  
  public GameText() {
    initStrings();
  }
  
  
  /**
   * Must follow construction, because loadCaptions reads the variant that initStrings sets.
   */
  void init() {
    initTeams();
  }
  
 void initStrings() {
   // loadCaptions reads this to decide how many Grand Prix caption strings to copy.
   variant="e";
   fixedStrings[0]="EXIT";
   fixedStrings[1]="OK";
   fixedStrings[3]="Loading :";
   fixedStrings[4]="\nMotoGP\nFull Version.";
   fixedStrings[5]="Cannot open resource!";
   fixedStrings[6]="Error";
 }
  
 void initTeams() {
   // Ten rows, and some of them hold two or three parts instead of one.
   playerTeam=new String[][]{{"Team Honda"},
                              {"Team Yamaha"},
                              {"Yamaha Tech 3"},
                              {"Team Yamaha"},
                              {"Antena 3","Yamaha-d'Antin"},
                              {"Repsol YPF", "Honda Team"},
                              {"Telefonica", "Movistar", "Suzuki"},
                              {"Repsol YPF", "Honda Team"},
                              {"Telefonica", "Movistar", "Suzuki"},
                              {"Red Bull", "Yamaha WCM"}};
   loadCaptions("/angl.rc");
 }
  
  void loadCaptions(String s) {
    bestGamePlayers[0]=allStrings[41];
    bestGamePlayers[1]=allStrings[42];
    bestGamePlayers[2]=allStrings[43];
    // Each row is replaced so it has exactly as many slots as values: On/Off, two Auto/Manual
    // pairs, and Easy/Medium/Hard.
    o_values[0]=new String[2];
    o_values[1]=new String[2];
    o_values[2]=new String[2];
    o_values[3]=new String[3];
    o_values[0][0]=allStrings[58];o_values[0][1]=allStrings[59];
    o_values[1][0]=allStrings[60];o_values[1][1]=allStrings[61];
    o_values[2][0]=allStrings[62];o_values[2][1]=allStrings[63];
    o_values[3][0]=allStrings[64];o_values[3][1]=allStrings[65];o_values[3][2]=allStrings[66];
    trackName[0]=new String[2];
    trackName[1]=new String[3];
    trackName[2]=new String[2];
    trackName[0][0]=allStrings[34];trackName[0][1]=allStrings[35];
    trackName[1][0]=allStrings[36];trackName[1][1]=allStrings[37];trackName[1][2]=allStrings[38];
    trackName[2][0]=allStrings[39];trackName[2][1]=allStrings[40];
  
    
    im_items[0]=allStrings[72];
    im_items[1]=allStrings[73];
    im_items[2]=allStrings[74];
    
    st_captionSelect=new String[2];
    st_captionSelect[0]=allStrings[75];
    st_captionSelect[1]=allStrings[76];
    
    st_captionNext=new String[2];
    st_captionNext[0]=allStrings[77];
    st_captionNext[1]=allStrings[78];
    
    sr_caption=new String[2];
    sr_caption[0]=allStrings[79];
    sr_caption[1]=allStrings[80];
    
    s_caption=new String[2];
    // Copies indices 81 and 82.
    for (int i=0; i<s_caption.length; i++) {
      s_caption[i]=allStrings[81+i];
    }
    
    r_raceCaption=new String[2];
    r_raceCaption[0]=allStrings[83];
    r_raceCaption[1]=allStrings[84];
    
    int strCountNeeded=2;
    // A variant of "s" copies one more entry, index 87, which gives three strings instead of two.
    if (variant=="s") strCountNeeded=3;
    
    r_gpCaption=new String[strCountNeeded];
    for (int i=0; i<r_gpCaption.length; i++) {
      r_gpCaption[i]=allStrings[85+i];
    } 
    
    // number of credit lines following the country names
    extraCount=allStrings.length-98;   
  }  
}
