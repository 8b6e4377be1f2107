var tagsHello = { greet: function (name) { return "Hello " + name; } };
